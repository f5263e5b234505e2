/*
 * Keeps the activity's signature overlay and outer scroll view in step with this WebView's own
 * vertical scroll, with zoom turned off and JavaScript on. Each scroll change first restarts the
 * activity's user-activity timer and records the content offset. It then shifts the overlay up by
 * that offset and scrolls the outer view down when the page is ahead of it. Finally it tells the
 * activity whether the reader is near the bottom. The layout code must set the projected height
 * and visible extent first, because the near-bottom test divides by the projected height.
 */
package com.garnenor.homeloader.app;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class AlternateScrollAwareWebView extends WebView {
    private int verticalOffset = 0;
    private int projectedWebViewHeight = 0;
    private int webViewVisibleExtent = 0;
    final ZSFormViewActivity_Alternate activity;

    public AlternateScrollAwareWebView(ZSFormViewActivity_Alternate activity, Context context) {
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

    private void scrollOverlayBy(float offset) {
        if (activity.sketchView != null) {
            activity.sketchView.setY(activity.sketchView.getTop() - offset);
        }

    }


    /**
     * True once the visible extent plus the offset reaches 90% of the projected height: extent 800
     * and offset 1000 over height 2000 gives 0.9.
     */
    private boolean isNearBottom() {
        return (float) (this.webViewVisibleExtent + this.verticalOffset) / (float) this.projectedWebViewHeight >= 0.9;
    }


    public int getVerticalScrollPosition() {
        // Uses the offset recorded by the last scroll callback, and falls back to getScrollY while
        // that offset is 0.
        return this.verticalOffset > 0 ? this.verticalOffset : this.getScrollY();
    }

    /**
     * Scroll signature bitmap along with monitored scrolls.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        this.activity.onUserActivity();
        this.verticalOffset = this.computeVerticalScrollOffset();

        this.scrollOverlayBy(this.verticalOffset);
        int delta = this.activity.scrollView.getCurrentVerticalScroll();


        // The outer scroll view only follows downward, by the gap: page offset 600 against outer
        // scroll 450 scrolls it by 150.
        if (verticalOffset > delta) {

            this.activity.scrollView.scrollBy(0, verticalOffset - delta);
            this.activity.setActive(this.isNearBottom());
        }


    }

    public void setProjectedWebViewHeight(int projectedWebViewHeight) {
        this.projectedWebViewHeight = projectedWebViewHeight;
    }

    public void setWebViewVisibleExtent(int webViewVisibleExtent) {
        this.webViewVisibleExtent = webViewVisibleExtent;
    }

}
