/*
 * Per-page step of an upload. It arms the data-post timeout for the current URL and updates page
 * progress, then looks up the page's configuration by name and runs its post actions. Last, it
 * advances the uploader's page counter.
 */
package com.garnenor.homeloader.app;

import android.util.Base64;

import com.garnenor.broadcastReceivers.DownloadCallback;

class PageLoadRunnable implements Runnable{
    PageLoadRunnable(UploadJSInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    final UploadJSInterface jsInterface;
    

	@Override                  
    public void run() {
        jsInterface.uploader.initiatePageTimeOut(jsInterface.uploader.mUrlToLoad, jsInterface.uploader.mTimTask, SignatureDataUploader.DATA_POST_TIME_OUT);
        // pageName is the text after the last slash, e.g. "a/b/page1" gives "page1"; its Base64
        // form is the key for parseByName.
        String pageName = jsInterface.uploader.mUrlToLoad.substring(jsInterface.uploader.mUrlToLoad.lastIndexOf("/")+1);
        // Progress is reported only for counters from 0 up to two below the page total, shown as
        // counter+1 of total-1. For example, with 5 pages and counter 2 it shows 3 of 4, and the
        // final page gets no progress update.
        if(jsInterface.uploader.counter < jsInterface.uploader.mTotalPageCount){
            jsInterface.uploader.setUploadUnderway(true);
            if(jsInterface.uploader.counter < (jsInterface.uploader.mTotalPageCount-1) && jsInterface.uploader.counter>=0)
                ((DownloadCallback)jsInterface.uploader.mContext).updatePageProgress(11, new int[]{(jsInterface.uploader.counter+1),(jsInterface.uploader.mTotalPageCount-1)});
        }
        LoaderConfig loaderConfig = jsInterface.uploader.parseByName(Base64.encodeToString(pageName.getBytes(),Base64.DEFAULT));
        jsInterface.uploader.postActions(loaderConfig, pageName);
        jsInterface.uploader.counter = jsInterface.uploader.counter +1;
    }
}
