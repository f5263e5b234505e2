/*
 * Runs one auto-scroll step for AutoScrollTouchListener: it moves the activity's scroll view up 10
 * pixels and reposts itself every scrollStep milliseconds.
 */
package com.garnenor.homeloader.app;

class AutoScrollRunnable implements Runnable {
    final AutoScrollTouchListener touchListener;

    AutoScrollRunnable(AutoScrollTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void run() {
        int newScrollY = this.touchListener.activity.scrollView.getScrollY() - 10;
        // A step that would land at 0 or below ends the chain without scrolling, so a view at 5
        // stays at 5.
        if (newScrollY <= 0) {
            this.touchListener.scrollHandler.removeCallbacks(this.touchListener.scrollRunnable);
        } else {
            this.touchListener.activity.scrollView.scrollTo(this.touchListener.activity.scrollView.getScrollX(), newScrollY);
            this.touchListener.scrollHandler.postDelayed(this.touchListener.scrollRunnable, this.touchListener.scrollStep);
        }

    }
}
