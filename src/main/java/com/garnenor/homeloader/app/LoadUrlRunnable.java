/*
 * Loads the model's current page URL into the alternate activity's web view.
 */
package com.garnenor.homeloader.app;

class LoadUrlRunnable implements Runnable {

	final ZSFormViewActivity_Alternate activity;
	LoadUrlRunnable( ZSFormViewActivity_Alternate alternate){
		activity = alternate;
	}
	@Override
	public void run() {
		activity.webView.loadUrl(activity.model.getCurrentPageUrl());		
	}

}
