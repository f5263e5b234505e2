/*
 * Rebuilds the alternate activity's signing canvas. It measures the page's scaled height, decides
 * whether the page scrolls, then sizes either the scroll view or a shrunken web view. It replaces
 * the old SketchView with a new one inset 10 px and stores the canvas size in the model.
 */
package com.garnenor.homeloader.app;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garnenor.homeloader.R;

class SignatureAreaLayoutRunnable implements Runnable{

	final ZSFormViewActivity_Alternate activity;
	private final Context context;
	
	SignatureAreaLayoutRunnable(ZSFormViewActivity_Alternate alternate,Context  context){
		this.activity = alternate;
		this.context = context;
	}

	@Override
	public void run() {
		Log.e("--kk-Current-SignableViewHeight", 
				activity.webView.getContentHeight() +": --kk-Current-Scale:" + activity.webView.getScale());
		// Gives the page height in view pixels, so content height 1000 at scale 1.5 gives 1500.
		int currentSignableViewHeight = (int) (activity.webView.getContentHeight() * activity.webView.getScale());		
		final int currentSignableViewWidth = activity.findViewById(R.id.backgroundScrollImage).getWidth();
		
		// Releases the previous sketch view's bitmap and thread before that view is removed and
		// replaced.
		if ( activity.sketchView != null ) {
			activity.sketchView.releaseBitmap();
			activity.sketchView.stopSketchThread();
			activity.formLayout.removeView(activity.sketchView);
		}
		
		int sketchWidth = Math.abs(activity.formLayout.getWidth() -20);
		int sketchHeight = currentSignableViewHeight - 20 ;
		
		// A page height of 20 or less skips everything below. Because Math.abs keeps the width
		// non-negative, the width check fails only for a layout exactly 20 px wide.
		if ( 0 < sketchHeight  && 0 < sketchWidth ) {
			Log.e("SignableViewHeight", currentSignableViewHeight + ":" + activity.formLayout.getHeight());
			
			// A no-scroll flag that is already set is kept. Otherwise the page counts as no-scroll
			// when it is shorter than the layout, for example 800 px in a 1000 px layout.
			if ( !activity.model.isCurrentNoScroll() )
				activity.model.setNoScroll( currentSignableViewHeight < activity.formLayout.getHeight() );		
	
	
		if( !activity.model.isCurrentNoScroll() ) {
			activity.webView.setVisibility(View.VISIBLE);	
			activity.scrollView.setContentSize(currentSignableViewHeight, currentSignableViewWidth);
			activity.backgroundImage.setImageResource(R.drawable.srollbarbackgrnd_toggle_image);	
			activity.upButton.setVisibility(View.VISIBLE);
			activity.downButton.setVisibility(View.VISIBLE);
	
		}
		else {
	
			activity.scrollView.clearContent();
			activity.setActive(true);
	
			// The page is scaled down by computeScale to fit the layout, and the sketch is then 20
			// px smaller than the scaled web view in each direction.
			float scaleFactor = activity.computeScale(
					currentSignableViewHeight, activity.formLayout.getHeight());
	
			int sigViewHeight = (int) (scaleFactor * currentSignableViewHeight);
			int sigViewWidth = (int) (scaleFactor * activity.formLayout.getWidth());
	
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.webView.getLayoutParams();
			layoutParams.height = sigViewHeight;
			layoutParams.width = sigViewWidth;
			activity.webView.setLayoutParams(layoutParams);
	
			activity.webView.setVisibility(View.VISIBLE);
	
			sketchWidth = sigViewWidth - 20;
			sketchHeight = sigViewHeight - 20;
			activity.backgroundImage.setImageResource(R.drawable.srollbarbackgrnd_toggle_image_disabled);
			activity.upButton.setVisibility(View.GONE);	
			activity.downButton.setVisibility(View.GONE);					
	
		}
		
		// These extra 4 px come off the height in both branches.
		sketchHeight -=  4;			
		activity.webView.setProjectedWebViewHeight( currentSignableViewHeight );
		activity.webView.setWebViewVisibleExtent( activity.formLayout.getHeight() );
		// After an OutOfMemoryError the construction is tried once more, and a second failure
		// propagates.
		try {
			activity.sketchView = new SketchView(activity, context, sketchWidth, sketchHeight);			
		}catch(OutOfMemoryError outOfMemoryError){
			outOfMemoryError.printStackTrace();
			if ( activity.sketchView != null )
				activity.sketchView.releaseBitmap();		
			activity.sketchView = new SketchView(activity, context, sketchWidth, sketchHeight);			
		}
		
		activity.sketchView.setDrawingCacheEnabled(true);
		activity.sketchView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		activity.sketchView.setLayerType(View.LAYER_TYPE_HARDWARE , null);
		
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(sketchWidth,  sketchHeight);
		layout.setMargins(10, 10, 10,  ( (ViewGroup) activity.webView.getParent()).getHeight() - 10 + 1 );
		
		activity.sketchView.setLayoutParams(layout);
		
		activity.formLayout.addView(activity.sketchView);
	
		// The model records the final canvas size, after the 4 px trim.
		activity.model.setCanvasHeight(sketchHeight);
		activity.model.setCanvasWidth(sketchWidth);
	
		// An existing grid is left as it is, even when the new canvas size differs.
		if (!activity.model.hasGrid())
			activity.model.createGrid(sketchWidth, sketchHeight);
		}
	}

}
