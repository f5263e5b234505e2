package com.garnenor.homeloader.app;

import android.content.Intent;

class FormStatusBroadcastRunnable implements Runnable {
    final ZSFormViewActivity activity;

    FormStatusBroadcastRunnable(final ZSFormViewActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Intent intent = new Intent();
        intent.setAction("com.garnenor.NotifyHomeloaderStatus");
        // The flag is set before the broadcast goes out. Being sticky, the broadcast also reaches
        // receivers registered later.
        ZSConfigurationActivity.isConnecting = true;
        this.activity.sendStickyBroadcast(intent);
    }
}
