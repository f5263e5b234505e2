package com.garnenor.homeloader.app;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garnenor.homeloader.utils.DebugLogger;

// A WebView implementation that keeps track of when and how much it has been
// scrolled
public class ScrollAwareWebView extends WebView
{
   final ZSFormViewActivity activity;

   public ScrollAwareWebView(ZSFormViewActivity activity, Context context)
   {
      super(context);
      this.activity = activity;

      this.getSettings().setBuiltInZoomControls(false);
      this.getSettings().setSupportZoom(false);
      this.getSettings().setLoadWithOverviewMode(false);
      this.getSettings().setUseWideViewPort(false);
      this.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
      this.getSettings().setJavaScriptEnabled(true);
      this.setInitialScale(100);
   }

   /**
    * Moves penSurface opposite to the scroll: flingCount 0 and position 120 give Y -120. A null
    * penSurface is skipped silently.
    */
   public void positionOverlay(float position)
   {

      try
      {
         activity.penSurface.setY(activity.flingCount - position);
      }
      catch (NullPointerException e)
      {

      }
   }

   @Override
   protected void onScrollChanged(int x, int y, int oldx, int oldy)
   {
      super.onScrollChanged(x, y, oldx, oldy);

      activity.touched = true;
      activity.idleTimer.onUserActivity(activity);

      int scrollTop = (int) Math.floor(computeVerticalScrollOffset());

      // contentHeight is computed and then rounded down to an integer
      int contentHeight = (int) Math.floor(getContentHeight() * getScale());
      float currentHeight = getMeasuredHeight();

      // Fraction of content seen at the bottom edge. A view of 800 at scrollY 1100 over 2000 of
      // content gives 0.95, which counts as reached. A contentHeight of 0 gives Infinity, which
      // also counts.
      float bottompercent = (currentHeight + getScrollY()) / contentHeight;

      if (bottompercent >= 0.95)
      {
         // nextEnabled is set true only here; a Next tap clears it.
         activity.nextEnabled = true;
         activity.updateNextButton(false);
      }
      // scrollOffset holds the latest scroll offset, which the down-scroll step compares with
      // pageOffset.
      activity.scrollOffset = scrollTop;

      if ((activity.pageOffset - activity.scrollOffset) <= 0)
      {
         activity.setDownEnabled(false);
      }
      else {
         activity.setDownEnabled(true);
         activity.nextButton.setEnabled(true);
         DebugLogger.info("position..", getContentHeight() + "       " + y + "         " + oldy + "     " + scrollTop
               + "" + getWidth());
      }

      if (activity.scrollOffset <= 0)
         activity.setUpEnabled(false);
      else
         activity.setUpEnabled(true);

      positionOverlay(scrollTop);

   }
}
