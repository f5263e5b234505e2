/*
 * Timer task armed for one page URL. When it fires, it sends code 12 if the uploader judges the
 * expiry fatal, and it reloads the URL if that page is still the one being loaded.
 */
package com.garnenor.homeloader.app;

import android.os.Message;
import android.util.Log;

import java.util.TimerTask;

class PageTimeoutTask extends TimerTask{
    public PageTimeoutTask(SignatureDataUploader uploader, String url, int timeOut) {
        super();
        this.uploader = uploader;
        this.url = url;
        this.timeOut = timeOut;
    }

    final SignatureDataUploader uploader;

    private String url;

    private int timeOut;

    public String getUrl(){
        return this.url;
    }

    public void run() {
        if(uploader.ifExpiryFatal(timeOut,url)){
            Message message = new Message();
            message.what = 12;
            uploader.mHandler.sendMessage(message);
        }
        // A later page start changes mUrlToLoad, so a stale timer for an earlier URL reloads
        // nothing.
        if(uploader.mUrlToLoad.equalsIgnoreCase(url)){
            Log.i("", "=========Error====timertask============");
            // This runs on the Timer thread, so the reload is posted to the handler's (main) thread.
            uploader.mHandler.post(new Runnable() {
                public void run() {
                    uploader.mWebView.loadUrl(url);
                }
            });
        }
    }
}
