package com.garnenor.homeloader.app;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.garnenor.homeloader.R;
import com.garnenor.homeloader.utils.DebugLogger;

/**
 * WebView callbacks for the form page. They update the activity's loading, error and navigation
 * state.
 */
class FormWebViewClient extends WebViewClient {
    final ZSFormViewActivity activity;

    FormWebViewClient(final ZSFormViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Called for every resource, so pageLoading turns false as soon as the first resource loads,
     * well before the page finishes.
     */
    public void onLoadResource(final WebView view, final String url) {
        this.activity.pageLoading = false;
        super.onLoadResource(view, url);
    }

    public void onPageFinished(final WebView view, final String url) {
        // Nothing here sets touchActive back to false once a page has finished.
        this.activity.touchActive = true;
        this.activity.reportDisplayedUrl();
        DebugLogger.info("url", url);
        super.onPageFinished(view, url);
        DebugLogger.info("Height_onPageFinished", view.getContentHeight() + "-----------" + this.activity.webView.getContentHeight());
    }

    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // firstLoad is static and lasts as long as the process, so the placeholder scroll layout
        // is collapsed only on the first page start, even across new activity instances.
        if (!ZSFormViewActivity.firstLoad) {
            this.activity.findViewById(R.id.scrollChild).setLayoutParams(new RelativeLayout.LayoutParams(1, 10));
            ((RelativeLayout) this.activity.findViewById(R.id.scroll_layout)).setVisibility(View.GONE);
            ZSFormViewActivity.firstLoad = true;
        }
        // Every page start hides the WebView, stores the URL in a static field and schedules
        // hiding the signature areas.
        this.activity.webView.setVisibility(View.GONE);
        ZSFormViewActivity.currentUrl = url;
        DebugLogger.info("url", url);
        this.activity.postHideSignatureAreas();
    }

    public void onReceivedError(final WebView view, final int errorCode, final String description,
                                final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // connectionLost is only ever set here, never cleared. The error code is dropped.
        this.activity.connectionLost = true;
        this.activity.serverAddress = failingUrl;
    }

    /**
     * Answers an HTTP authentication request with the credentials the WebView has stored
     * for the host and realm, if the handler allows reusing them; otherwise falls back to
     * the default behavior, which cancels the request.
     *
     * @param view The WebView that is initiating the callback.
     * @param handler A handler to get response specifying the user's identity.
     * @param host         The host to authenticate to.
     * @param realm        The realm to authenticate to.
     */
    @Override
    public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {

        String username = null;
        String password = null;

        DebugLogger.info(ZSFormViewActivity.TAG, "onReceivedHttpAuthRequest >>> host, realm: [" + host + ", " + realm + "]");

        final boolean reuseHttpAuthUsernamePassword = handler.useHttpAuthUsernamePassword();
        if (reuseHttpAuthUsernamePassword && view != null) {

            final String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
            // An array of any other length, or a null entry, falls through to the default
            // handling.
            if (credentials != null && credentials.length == 2) {
                username = credentials[0];
                password = credentials[1];

                // Only the username is logged; the password is masked.
                DebugLogger.info(ZSFormViewActivity.TAG, "onReceivedHttpAuthRequest >>> username, password: [" + username + ", ****]");
            }
        }

        DebugLogger.info(ZSFormViewActivity.TAG, "onReceivedHttpAuthRequest >>> reuseHttpAuthUsernamePassword: " + reuseHttpAuthUsernamePassword);

        if (username != null && password != null) {
            handler.proceed(username, password);
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    /**
     * Notify the host application that a request to automatically log in the user has been processed.
     */
    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {

        DebugLogger.info(ZSFormViewActivity.TAG, "onReceivedSslError >>> " + this.activity.sslErrorMessage(error) + error);
        // Every SSL error cancels the load, so no certificate error is ever passed over.
        handler.cancel();
    }


    @Override
    public boolean shouldOverrideKeyEvent(WebView view,
                                          KeyEvent keyEvent)
    {
        return super.shouldOverrideKeyEvent(view, keyEvent);
    }

    /**
     * Always claims the url, so the WebView itself never navigates to a new page.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Page changes come only from loadUrl calls, which do not pass through this callback.
        return true;
    }
}
