/*
 * Handles page lifecycle callbacks for the form WebView by updating the activity's fields and
 * buttons. Starting a load records the URL, scrolls the form to the top and clears the ready flag,
 * so the next 100% progress report restores state once. Finishing a page disables undo, and a load
 * error re-enables next and back. HTTP auth reuses stored credentials when the handler allows it,
 * every SSL error cancels the request, and scale changes are copied into the activity.
 */
package com.garnenor.homeloader.app;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnenor.homeloader.R;
import com.garnenor.homeloader.utils.DebugLogger;

class PageWebViewClient extends WebViewClient {
    final ZSFormViewActivity_Alternate activity;

    PageWebViewClient(ZSFormViewActivity_Alternate activity) {
        this.activity = activity;
    }

    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    public void onPageFinished(WebView view, String url) {
        // Undo starts disabled on each finished page; SketchView's addPoint enables it again when
        // the model holds at most one point before a new one.
        this.activity.undoButton.setImageResource(R.drawable.undo_disabled);
        this.activity.undoButton.setEnabled(false);
        super.onPageFinished(view, url);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // PageProgressChromeClient checks this URL. Clearing pageReadyPosted lets the next 100% report
        // trigger restoreState once.
        this.activity.currentUrl = url;
        this.activity.scrollView.scrollTo(0, 0);
        this.activity.pageReadyPosted = false;
        // The model keeps the started page URL as it stands.
        this.activity.model.setStartedUrl(url);
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Next and back are re-enabled so the user can still move on from a page that failed to
        // load.
        this.activity.nextButton.setEnabled(true);
        this.activity.backButton.setEnabled(true);
    }

    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        String username = null;
        String password = null;
        // Stored credentials are looked up only when the handler allows reuse and a view exists,
        // and they are used only as an array of exactly two strings; anything else falls through
        // to the default handling.
        boolean reuseCredentials = handler.useHttpAuthUsernamePassword();
        if (reuseCredentials && view != null) {
            String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
            if (credentials != null && credentials.length == 2) {
                username = credentials[0];
                password = credentials[1];
                DebugLogger.info(ZSFormViewActivity_Alternate.className, "onReceivedHttpAuthRequest >>>! username, password: [" + username + ", ***]");
            }
        }

        DebugLogger.info(ZSFormViewActivity_Alternate.className, "onReceivedHttpAuthRequest >>>! reuseHttpAuthUsernamePassword: " + reuseCredentials);
        if (username != null && password != null) {
            handler.proceed(username, password);
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the request; the load never proceeds past it.
        handler.cancel();
    }

    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        // The activity keeps the latest page scale reported by the WebView.
        this.activity.scale = newScale;
        super.onScaleChanged(view, oldScale, newScale);
    }
}
