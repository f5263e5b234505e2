/*
 * Counts every touch on its view as user activity, marking the activity touched and restarting the
 * idle timer. It then maps press and release to updateNextButton(true) and
 * updateNextButton(false).
 */
package com.garnenor.homeloader.app;

import android.view.MotionEvent;
import android.view.View;

class HoldTouchListener implements View.OnTouchListener {
    final ZSFormViewActivity activity;

    HoldTouchListener(ZSFormViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.activity.touched = true;
        this.activity.idleTimer.onUserActivity(this.activity);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.activity.updateNextButton(true);
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.activity.updateNextButton(false);
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the view still handles it normally.
        return false;
    }
}
