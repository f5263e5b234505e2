package com.garnenor.homeloader.app;

import android.content.Intent;

class StatusBroadcastRunnable2 implements Runnable {
    final ZSFormViewActivity activity;

    StatusBroadcastRunnable2(final ZSFormViewActivity activity1) {
        this.activity = activity1;
    }

    public void run() {
        Intent onBackPressIntent = new Intent();
        onBackPressIntent.setAction("com.garnenor.NotifyHomeloaderStatus");
        // The flag is set before the broadcast goes out. Being sticky, the broadcast also reaches
        // receivers registered later.
        ZSConfigurationActivity.isConnecting = true;
        this.activity.sendStickyBroadcast(onBackPressIntent);
    }
}
