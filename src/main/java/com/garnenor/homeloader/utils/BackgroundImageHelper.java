package com.garnenor.homeloader.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.garnenor.homeloader.R;

public class BackgroundImageHelper {
	
	public static void setupBackground(Activity activity){
		// Resize the buttons once the background image has been laid out
		ImageView image = (ImageView) activity.findViewById(R.id.backgroundScrollImage);
		image.setDrawingCacheEnabled(true);
        System.out.println(">>>>>>>>aaa>>>>>>>>>>>>>>");
		// Posting defers the resize until after layout, so the drawing cache holds the measured
		// image.
		image.post(new LayoutAdjuster(image,activity));
	}
}
