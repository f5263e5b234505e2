package com.garnenor.homeloader.app;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
    final ZSFormViewActivity activity;

    ResetClickListener(final ZSFormViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Counts as user activity for the idle timer. Any exception from reset is swallowed, so the
     * click never propagates it.
     */
    public void onClick(View paramView) {
        this.activity.touched = true;
        this.activity.idleTimer.onUserActivity(this.activity);
        try {
            this.activity.penSurface.finishStroke();
        } catch (Exception localThrowable) {
        }
    }
}
