package com.garnenor.homeloader.app;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Holding a press scrolls the form upward: the first step runs 300 ms after the press, then every
 * 20 ms until release or cancel.
 */
class AutoScrollTouchListener implements View.OnTouchListener {
    Handler scrollHandler;
    Runnable scrollRunnable;
    long scrollStep;
    private long scrollDelay;
    final ZSFormViewActivity_Alternate activity;

    AutoScrollTouchListener(ZSFormViewActivity_Alternate activity) {
        this.activity = activity;
        this.scrollDelay = 300L;
        this.scrollStep = 20L;
        this.scrollRunnable = new AutoScrollRunnable(this);
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Every touch restarts the session timer, whatever its action.
        this.activity.onUserActivity();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each press gets a fresh Handler.
                this.scrollHandler = new Handler();
                this.scrollHandler.postDelayed(this.scrollRunnable, this.scrollDelay);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // An ACTION_CANCEL or ACTION_UP with no pending scroll is consumed.
                if (this.scrollHandler == null) {
                    return true;
                }

                this.scrollHandler.removeCallbacks(this.scrollRunnable);
                this.scrollHandler = null;
        }

        return false;
    }
}
