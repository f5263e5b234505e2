/*
 * Web view client that drives a multi-page upload through the shared uploader state. Each page
 * start records its URL under the current counter and arms a page-load timeout, and each load
 * error schedules a delayed retry. A link to an error path rewinds the counter and either reloads
 * the page or offers a reset. Through the uploader's handler it dismisses errors with code 9 and
 * offers a reset with code 12. shouldOverrideUrlLoading always returns true, so links never load
 * directly, and SSL errors always cancel the load.
 */
package com.garnenor.homeloader.app;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnenor.broadcastReceivers.DownloadCallback;

import java.net.MalformedURLException;
import java.net.URL;

class UploadWebViewClient extends WebViewClient {
    UploadWebViewClient(SignatureDataUploader uploader) {
        super();
        this.uploader = uploader;
    }
    @Override
    public void onLoadResource(WebView view, String url) {
        // Progress code 7 is reported for each resource loaded while the counter is still 0, that
        // is, during the first page.
        if(uploader.counter == 0){
            ((DownloadCallback)uploader.mContext).updatePageProgress(7, null);
        }
    }
    final SignatureDataUploader uploader;
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Starting any page other than the last reported error URL clears mURLError and sends code
        // 9 to dismiss the error; restarting the failing URL itself keeps the error on screen.
        Log.e("", ">>>>>>>>>>>Error>>>>>>>>>>>>"+url);        if(!uploader.mURLError.equalsIgnoreCase(url)){
            uploader.mURLError ="";
            Message message = new Message();
            message.what = 9;
            uploader.mHandler.sendMessage(message);
        }
        //TerminateThread if some error occurred
        if(!uploader.doTerminateSession(url, 100)){
            // While doTerminateSession says to go on, the URL becomes mUrlToLoad, is stored in
            // mUrlList under the current counter, and gets a fresh PAGE_LOAD_TIME_OUT timer.
            uploader.mUrlToLoad = url;
            uploader.mUrlList.put(uploader.counter, url);
            uploader.initiatePageTimeOut(url,uploader.mTimTask,SignatureDataUploader.PAGE_LOAD_TIME_OUT);
        }else if(uploader.mTimTask != null){
            // The session has ended: the last page's pending timeout must not reload it.
            uploader.mTimTask.cancel();
        }
        super.onPageStarted(view, url, favicon);
    }
    /**
     * A retry is queued 100 ms later, but only while the counter is below the page total and no
     * relaunch has been flagged.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        // Retry the failing page through the handler
        if(uploader.counter < uploader.mTotalPageCount && !uploader.isNotifiedToRelaunch)                    
            uploader.mHandler.postDelayed(new NetworkErrorTask(this,failingUrl,errorCode), 100);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
    @Override
    public void onReceivedHttpAuthRequest(WebView view,
            HttpAuthHandler handler, String host, String realm) {

        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm,String account, String args) {

        super.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {
        handler.cancel();
    }
    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Links are examined only while a page timeout is armed; with no timeout armed, the click
        // is still swallowed.
        if(uploader.mTimTask!=null){
            System.out.println("=="+uploader.counter+"======"+url+"============"+uploader.mUrlToLoad);
            URL threadURL;
            try {
                threadURL = new URL(url);
                String path = threadURL.getFile();
                // getFile returns the path plus any query. substring(1) drops the leading slash
                // before matching ERROR_LINK_PATTERN, and the length check keeps an empty path
                // from reaching substring.
                if(path != null && path.length() > 0 && path.substring(1).contains(SignatureDataUploader.ERROR_LINK_PATTERN) ){
                    uploader.mWebView.stopLoading();
                    uploader.mWebView.clearView();
                    // With counter 5 on the data-loss endpoint, the counter drops to 3 and
                    // mUrlToLoad becomes mUrlList.get(index - 1), one below the position of the
                    // current URL. Any other error link only steps the counter back by 1 and keeps
                    // mUrlToLoad.
                    int index = uploader.mUrlList.indexOfValue(uploader.mUrlToLoad);
                    if(path.substring(1).contains(SignatureDataUploader.DATA_LOSS_ERROR_END_POINT)){
                        uploader.counter = uploader.counter -2;
                        uploader.mUrlToLoad = uploader.mUrlList.get(index-1);
                    }else{  
                        uploader.counter = uploader.counter -1;
                    }
                    // If the timed-out url is fatal with timeout 0, it is recorded, message 12
                    // offers a reset, and the timeout is stopped; otherwise the page reloads.
                    if(uploader.mTimTask!=null && uploader.ifExpiryFatal(0,uploader.mTimTask.getUrl())){
                        uploader.mFatalErrorUrls.put(uploader.mTimTask.getUrl() , 0);
                        Message message = new Message();
                        message.what = 12;
                        uploader.mHandler.sendMessage(message);
                        uploader.mTimTask.cancel();
                        // purge drops the cancelled task from the timer's queue, and setting
                        // mTimTask to null stops link checks here until a new timeout is armed.
                        uploader.mTimer.purge();
                        uploader.mTimTask=null;
                    }else{
                        uploader.mWebView.loadUrl(uploader.mUrlToLoad);
                        uploader.setUploadUnderway(true);
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
