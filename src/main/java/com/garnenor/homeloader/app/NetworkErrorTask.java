/*
 * Delayed retry for a page that failed to load: it reports a network error through the uploader's
 * handler as code 8 and then reloads the failing URL in the uploader's web view.
 */
package com.garnenor.homeloader.app;

import android.os.Message;

class NetworkErrorTask implements Runnable{
    NetworkErrorTask(UploadWebViewClient client, String failingUrl,
            int errorCode) {
        this.client = client;
        this.url = failingUrl;
        this.errorCode = errorCode;
    }

    final UploadWebViewClient client;

    private final String url;
    private final int errorCode;

    @Override
    public void run(){
        // mURLError holds the last URL reported, so a repeated failure of the same page (compared
        // ignoring case) adds no second message; codes for which isNotSecurityError is false are
        // not reported at all.
        if(!client.uploader.mURLError.equalsIgnoreCase(url) && client.uploader.isNotSecurityError(errorCode)){
            Message message = new Message();
            message.what = 8;
            message.obj = "Network Error ! Please Check Your Network Connection.";
            client.uploader.mHandler.sendMessage(message);
            client.uploader.mURLError=url;
        }
        // The reload runs even when no error is reported.
        client.uploader.mWebView.loadUrl(url);

    }
}
