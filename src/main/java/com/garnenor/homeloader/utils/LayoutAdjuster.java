/*
 * Scales two views to the laid-out background bitmap. BackgroundImageHelper posts this runnable
 * after enabling the image's drawing cache, so run sees the rendered height.
 */
package com.garnenor.homeloader.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnenor.homeloader.R;

class LayoutAdjuster implements Runnable {
	
	private final ImageView image;
	private final Activity activity;

	LayoutAdjuster(ImageView image,Activity activity) {
		this.image = image;
		this.activity=activity;
	}

	@Override
	public void run() {
		final Bitmap bitmap = image.getDrawingCache();
		LinearLayout buttonsLayout = (LinearLayout) activity.findViewById(R.id.buttonsParent);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)buttonsLayout.getLayoutParams();
		// A 640-pixel bitmap gives a buttons-panel height of 140.
		params.height = (int) (0.21875 * bitmap.getHeight());
		
		ImageView submit = (ImageView)activity.findViewById(R.id.submit);
		RelativeLayout.LayoutParams submitParams = (RelativeLayout.LayoutParams)submit.getLayoutParams();
		// A 640-pixel bitmap gives a submit-button height of 50.
		submitParams.height=(int) (0.078125 * bitmap.getHeight());
		
		submit.setLayoutParams(submitParams);
		
	}
}
