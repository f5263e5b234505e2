/*
 * One step of a press-and-hold downward scroll for the alternate activity: it moves the scroll
 * view 10 px down and reposts itself on the listener's handler.
 */
package com.garnenor.homeloader.app;

class AlternateScrollDownRunnable implements Runnable {
  final AlternateScrollDownTouchListener touchListener;

  AlternateScrollDownRunnable(AlternateScrollDownTouchListener listener) {
    this.touchListener = listener;
  }

  public void run() {
    int scrollY = this.touchListener.activity.scrollView.getScrollY();

    int newScrollY = scrollY + 10;

    // With scrollY 95 and a limit of 100, the target 105 reaches the limit, so the loop stops
    // without taking that last partial step.
    if (newScrollY >= this.touchListener.activity.scrollView.getScrollUpperLimit())
    {
      this.touchListener.handler.removeCallbacks(this.touchListener.scrollRunnable);
    }
    else
    {
      this.touchListener.activity.scrollView.scrollTo(this.touchListener.activity.scrollView.getScrollX(), newScrollY);
      this.touchListener.handler.postDelayed(this.touchListener.scrollRunnable, this.touchListener.stepDelayMillis);
    }
  }
}
