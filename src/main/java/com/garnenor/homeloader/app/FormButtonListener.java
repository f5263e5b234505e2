package com.garnenor.homeloader.app;

import android.view.View;

/**
 * A tap on a button of the form view counts as user activity for the idle timer.
 */
class FormButtonListener implements View.OnClickListener {
    final ZSFormViewActivity activity;

    FormButtonListener(final ZSFormViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        activity.touched = true;
        activity.idleTimer.onUserActivity(activity);
    }
}
