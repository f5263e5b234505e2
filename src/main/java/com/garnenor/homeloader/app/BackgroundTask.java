package com.garnenor.homeloader.app;

import android.os.AsyncTask;

/**
 * Runs wifiHelper.enableWifi() on the AsyncTask worker thread, off the UI thread, and yields
 * no result.
 */
class BackgroundTask extends AsyncTask<Void, Void, Void> {
    final ZSConfigurationActivity activity;

    BackgroundTask(final ZSConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        this.activity.wifiHelper.enableWifi();
        return null;
    }
}
