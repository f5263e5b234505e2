package com.garnenor.homeloader.app;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Same press-and-hold scrolling as ScrollDownTouchListener, except that every touch first
 * restarts the session timer through onUserActivity and no touched flag is set.
 */
class AlternateScrollDownTouchListener implements View.OnTouchListener {
  final ZSFormViewActivity_Alternate activity;
  private long delayMillis;
  Handler handler;
  Runnable scrollRunnable;
  long stepDelayMillis;

  AlternateScrollDownTouchListener(ZSFormViewActivity_Alternate alternate) {
    this.activity = alternate;
    this.delayMillis = 300L;
    this.stepDelayMillis = 20L;
    this.scrollRunnable = new AlternateScrollDownRunnable(this);
  }

  public boolean onTouch(View view, MotionEvent event) {
    this.activity.onUserActivity();

    switch (event.getActionMasked()) {
      // The first step waits 300 ms.
      case MotionEvent.ACTION_DOWN:
        handler = new Handler();
        handler.postDelayed(scrollRunnable, delayMillis);
        return false;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
      	// An UP with no earlier DOWN has nothing to cancel and is consumed.
      	if ( handler == null )
      		return true;
      	handler.removeCallbacks(scrollRunnable);
      	handler = null;
    }
   
    return false;
  }
}
