package com.garnenor.homeloader.app;

class ScrollUpRunnable implements Runnable
{

   final ScrollUpTouchListener touchListener;

   ScrollUpRunnable(ScrollUpTouchListener listener)
   {
      touchListener = listener;
   }

   @Override
   public void run()
   {
      // Steps 10 px up. At scrollY 25 it moves to 15. At scrollY 8 the target is -2, so it scrolls
      // to the top, stops and disables the up button.
      int targetY = touchListener.activity.scrollView.getScrollY() - 10;

      if (targetY <= 0)
      {
         touchListener.activity.scrollView.scrollTo(touchListener.activity.scrollView.getScrollX(), 0);
         touchListener.activity.setUpEnabled(false);
         touchListener.handler.removeCallbacks(touchListener.scrollRunnable);
      }
      else
      {
         touchListener.activity.scrollView.scrollTo(touchListener.activity.scrollView.getScrollX(), targetY);
         touchListener.handler.postDelayed(touchListener.scrollRunnable, touchListener.stepDelayMillis);
      }

   }
}
