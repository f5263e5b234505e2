/*
 * Sizes the form WebView from its scaled content height and replaces the signature overlay with
 * one that fits it. The page is handled as scrolling or fixed. A scrolling page wraps its content
 * and shows the up/down buttons, while a fixed page is shrunk by computeScale and hides them.
 * Afterwards the near-bottom values go to the WebView, a new SketchView is placed over the page,
 * and the model receives the canvas size and, if it lacks one, a grid.
 */
package com.garnenor.homeloader.app;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garnenor.homeloader.R;

class WebViewLayoutRunnable implements Runnable {

    final ZSFormViewActivity_Alternate activity;
    private final Context context;
    private final float scale;

    WebViewLayoutRunnable(ZSFormViewActivity_Alternate activity, float scale,
                          Context context) {
        this.activity = activity;
        this.scale = scale;
        this.context = context;
    }

    public void run() {
        float effectiveScale;
        // Uses a non-zero scale passed in when it differs from the WebView's own, and otherwise
        // the WebView's current scale; content height 1500 at scale 1.5 then gives 2250 pixels.
        if (this.scale != 0.0F && this.scale != activity.webView.getScale()) {
            effectiveScale = this.scale;
        } else {
            effectiveScale = activity.webView.getScale();
        }

        int contentHeight = (int) (activity.webView.getContentHeight() * effectiveScale);
        int scrollImageWidth = this.activity.findViewById(R.id.backgroundScrollImage).getWidth();

        System.out.println("cCURRENT SCREEN ");
        // The old overlay's bitmap is freed, and the overlay taken off the layout, before a new one
        // is allocated.
        if (activity.sketchView != null) {
            activity.sketchView.releaseBitmap();
            activity.sketchView.stopSketchThread();
            activity.formLayout.removeView(activity.sketchView);
        }

        // The overlay starts 20 px narrower than the layout and 30 px shorter than the content;
        // abs turns a layout 10 px wide into width 10 rather than -10.
        int sketchWidth = Math.abs(this.activity.formLayout.getWidth() - 20);
        int sketchHeight = contentHeight - 30;
        if (sketchHeight > 0 && sketchWidth > 0) {
            Log.e("SignableViewHeight", contentHeight + " cCURRENT SCREEN HEIGHT :" + this.activity.formLayout.getHeight() + " : " + (contentHeight < this.activity.formLayout.getHeight()));
            // A page already marked fixed stays fixed; otherwise it becomes fixed when its content
            // is shorter than the form layout.
            if (!this.activity.model.isCurrentNoScroll()) {
                this.activity.model.setNoScroll(contentHeight < this.activity.formLayout.getHeight());
            }

            // Scrolling page: the WebView wraps its content and the up/down
            // buttons show.
            if (!this.activity.model.isCurrentNoScroll()) {
                this.activity.setActive(false);
                this.activity.webView.setVisibility(View.VISIBLE);
                this.activity.scrollView.setContentSize(contentHeight, scrollImageWidth);
                this.activity.backgroundImage.setImageResource(R.drawable.srollbarbackgrnd_toggle_image);
                this.activity.upButton.setVisibility(View.VISIBLE);
                this.activity.downButton.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.activity.webView.getLayoutParams();
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                this.activity.webView.setLayoutParams(layoutParams);

            } else {
                // Fixed page: the WebView is shrunk by fitScale and the buttons are GONE.
                this.activity.scrollView.clearContent();
                this.activity.setActive(true);
                // Shrink the page so that it fits the form layout.
                float fitScale = this.activity.computeScale(contentHeight, this.activity.formLayout.getHeight());
                // With fitScale 0.8, content 2000 px high becomes 1600, and the layout width
                // shrinks by the same factor.
                int scaledHeight = (int) (contentHeight * fitScale);
                int scaledWidth = (int) (this.activity.formLayout.getWidth() * fitScale);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.activity.webView.getLayoutParams();
                layoutParams.height = scaledHeight;
                layoutParams.width = scaledWidth;
                System.out.println(scaledWidth + "===kki==lcCURRENT SCREEN=" + fitScale + "=====" + scaledHeight);
                this.activity.webView.setLayoutParams(layoutParams);
                this.activity.webView.setVisibility(View.VISIBLE);
                sketchWidth = scaledWidth - 20;
                sketchHeight = scaledHeight - 30;
                this.activity.backgroundImage.setImageResource(R.drawable.srollbarbackgrnd_toggle_image_disabled);
                this.activity.upButton.setVisibility(View.GONE);
                this.activity.downButton.setVisibility(View.GONE);
            }

            // Both sides then lose 4 px per unit of scale, for example 6 px at scale 1.5.
            sketchHeight = (int) (sketchHeight - 4.0F * effectiveScale);
            sketchWidth = (int) (sketchWidth - 4.0F * effectiveScale);
            // AlternateScrollAwareWebView uses these two values to decide when the reader is near the
            // bottom.
            this.activity.webView.setProjectedWebViewHeight(contentHeight);
            this.activity.webView.setWebViewVisibleExtent(this.activity.formLayout.getHeight());

            try {
                // On OutOfMemoryError construction is tried once more; a second failure
                // propagates.
                this.activity.sketchView = new SketchView(this.activity, this.context, sketchWidth, sketchHeight);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                if (this.activity.sketchView != null)
                    this.activity.sketchView.releaseBitmap();
                this.activity.sketchView = new SketchView(this.activity, this.context, sketchWidth, sketchHeight);
            }


            activity.sketchView.setDrawingCacheEnabled(true);
            activity.sketchView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            activity.sketchView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            RelativeLayout.LayoutParams sketchParams = new RelativeLayout.LayoutParams(sketchWidth, sketchHeight);
            // Sets left, top and right margins of 10 px plus 2 per unit of scale (13 px at scale
            // 1.5); the bottom margin comes from the height of the WebView's parent.
            sketchParams.setMargins((int) (10.0F + 2.0F * effectiveScale), (int) (10.0F + 2.0F * effectiveScale), (int) (10.0F + 2.0F * effectiveScale), ((ViewGroup) this.activity.webView.getParent()).getHeight() - (int) (10.0F + 2.0F * effectiveScale) + 1);
            activity.sketchView.setLayoutParams(sketchParams);
            this.activity.formLayout.addView(this.activity.sketchView);
            this.activity.model.setCanvasHeight(sketchHeight);
            this.activity.model.setCanvasWidth(sketchWidth);
            // The grid is built only when the model has none, at the size of the overlay current
            // at that time.
            if (!this.activity.model.hasGrid()) {
                this.activity.model.createGrid(sketchWidth, sketchHeight);
            }
        }
    }
}
