/*
 * On a submit click with a network connection, sends the location string and then triggers the
 * form post through two javascript: URLs. It then advances the page count and records user
 * activity. Without a network it only shows a toast.
 */
package com.garnenor.homeloader.app;

import android.view.View;
import android.widget.Toast;

import com.garnenor.homeloader.utils.NetworkStateUtils;

class SubmitClickListener implements View.OnClickListener {
    final ZSFormViewActivity activity;

    SubmitClickListener(final ZSFormViewActivity activity) {
        this.activity = activity;

    }

    public void onClick(final View view) {
        if (NetworkStateUtils.isNetworkConnected(this.activity)) {
            String gpsCoordinatesList = this.activity.locationProvider.getLocationString();
            // The coordinates are spliced inside single quotes and loaded first, so the page has
            // them before postFormDataForAndroid runs.
            this.activity.webView.loadUrl("javascript:sendGPSCoordinatesFromAndroid('" + gpsCoordinatesList + "')");
            this.activity.webView.loadUrl("javascript:postFormDataForAndroid()");
            ++this.activity.currentPage;
            this.activity.touched = true;
            this.activity.idleTimer.onUserActivity(this.activity);
            // Each submit advances currentPage by one and blocks further submits until the reader
            // reaches the end of the next page (ScrollAwareWebView sets nextEnabled again).
            this.activity.nextEnabled = false;
            this.activity.updateNextButton(false);
        } else {
            Toast.makeText(this.activity, "Connection is lost. Kindly connect!", Toast.LENGTH_SHORT).show();
        }
    }
}
