/*
 * Click handler that leaves the help screen. It blanks the help web view, hides the help layout
 * and shows the admin settings icon again. Then it starts the stored intent with a slide
 * transition and releases the wake lock.
 */
package com.garnenor.homeloader.app;

import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.webkit.WebView;

import com.garnenor.homeloader.R;

class ReturnToActivityClickListener implements View.OnClickListener {
    ReturnToActivityClickListener(ZSHomeLoaderActivity activity, WebView webView, Intent intent, PowerManager.WakeLock wakeLock) {
        super();
        this.activity = activity;
        this.webView = webView;
        this.intent = intent;
        this.wakeLock = wakeLock;
    }

    final ZSHomeLoaderActivity activity;

    private final WebView webView;
    private final Intent intent;
    private final PowerManager.WakeLock wakeLock;

    public void onClick(View view) {
        // Loading about:blank unloads the help page instead of leaving it running behind the
        // hidden layout.
        webView.loadUrl("about:blank");
        activity.helpShown = false;
        activity.helpScreenLayout.setVisibility(View.GONE);
        activity.adminSettingsIcon.setVisibility(View.VISIBLE);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right_nofade,
        		R.anim.slide_out_left_nofade);
        wakeLock.release();
    }

}
