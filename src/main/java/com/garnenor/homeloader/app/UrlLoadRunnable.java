/*
 * Loads the model's current page URL in the activity's WebView, then registers a new JsBridge on
 * that WebView under the name "garnenor".
 */
package com.garnenor.homeloader.app;

class UrlLoadRunnable implements Runnable {
    final ZSFormViewActivity_Alternate activity;

    UrlLoadRunnable(ZSFormViewActivity_Alternate activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.webView.loadUrl(this.activity.model.getCurrentPageUrl());
        // Exposes JsBridge to page script under the name "garnenor".
        this.activity.webView.addJavascriptInterface(new JsBridge(this.activity), "garnenor");
    }
}
