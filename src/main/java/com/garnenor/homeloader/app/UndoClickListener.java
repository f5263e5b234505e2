package com.garnenor.homeloader.app;

import android.view.View;

class UndoClickListener implements View.OnClickListener {
    final ZSFormViewActivity activity;

    UndoClickListener(final ZSFormViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Counts as user activity for the idle timer. Any exception from finishStroke is swallowed, so the
     * click never propagates it.
     */
    public void onClick(View view) {
        this.activity.touched = true;
        this.activity.idleTimer.onUserActivity(this.activity);
        try {
            this.activity.penSurface.finishStroke();
        } catch (Exception e) {
        }
    }
}
