/*
 * Tracks page load progress for the form activity. Below 100 it marks the page not loaded. At 100
 * it shows the web view, marks the page loaded, acts on a pending idle timeout and, if asked,
 * returns to the splash activity.
 */
package com.garnenor.homeloader.app;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.garnenor.homeloader.utils.DebugLogger;

class FormWebChromeClient extends WebChromeClient {
	final ZSFormViewActivity activity;
	FormWebChromeClient(final ZSFormViewActivity activity){
		super();
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		DebugLogger.debug(ZSFormViewActivity.TAG, " web loading progress >>> " + newProgress);
		
		if (newProgress >= 100) {
			DebugLogger.info("onProgressChanged_height",
					"-----------" + view.getContentHeight());
			activity.webView.setVisibility(View.VISIBLE);
			activity.pageLoaded = true;
			// An idle timeout that fired while the page was loading is acted on here, once the
			// page is complete and currentPage is at most pageCount.
			if (activity.idleTimer.hasFired() && activity.currentPage <= activity.pageCount) {
				activity.onTimeout();
			}			
			if (activity.returnToSplash) {
				// The flag is cleared first, so a repeated 100 report cannot launch the splash a
				// second time.
				activity.returnToSplash = false;
				Intent splash = new Intent();
				splash.setClass(activity, ZSHomeLoaderActivity.class);
				activity.startActivity(splash);
				Log.e("GotoSplash", "===GOTO SPLASH===");
				activity.finish();
			}
		} else if (newProgress < 100) {
			activity.pageLoaded = false;
		}
	}
	
}
