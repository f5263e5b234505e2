package com.garnenor.homeloader.app;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class PageProgressChromeClient extends WebChromeClient {
    final ZSFormViewActivity_Alternate activity;

    PageProgressChromeClient(ZSFormViewActivity_Alternate activity) {
        this.activity = activity;
    }

    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        Log.e("Signable", "----------kk***---" + progress + "------------>");
        // Fires once per load. onPageStarted clears pageReadyPosted and this sets it, so a repeated 100%
        // report schedules nothing. Empty and about:blank URLs are ignored.
        if (progress == 100 && !this.activity.pageReadyPosted && !TextUtils.isEmpty(this.activity.currentUrl) && !this.activity.currentUrl.equalsIgnoreCase("about:blank")) {
            this.activity.pageReadyPosted = true;
            Log.e("Signable", "-------------" + progress + "------------>");
            // restoreState runs 500 ms later on the WebView's UI thread.
            this.activity.webView.postDelayed(new PageReadyRunnable(this), 500L);
        }

    }
}
