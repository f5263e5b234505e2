/*
 * When run, scrolls the activity's scrollView to the vertical position given at construction, at
 * horizontal offset 0.
 */
package com.garnenor.homeloader.app;

class ScrollRunnable implements Runnable {
    final ZSFormViewActivity activity;

    private final int scrollY;

    ScrollRunnable(final ZSFormViewActivity activity, final int scrollY) {
        this.activity = activity;
        this.scrollY = scrollY;
    }

    public void run() {
        this.activity.scrollView.scrollTo(0, this.scrollY);
    }
}
