/*
 * Runnable that sets the configuration activity's static isConnecting flag and then sends a sticky
 * status broadcast, which stays available to receivers that register after it is sent.
 */
package com.garnenor.homeloader.app;

import android.content.Intent;
import android.util.Log;

class StatusBroadcastRunnable implements Runnable {
    StatusBroadcastRunnable(ZSConfigurationActivity activity) {
        this.activity = activity;
    }

    final ZSConfigurationActivity activity;
    
      @Override
    public void run() {
        Log.e("", "<<<<<<com.ambir.NotifyHomeloaderStatus>>>>>");
        Intent intent = new Intent();
        intent.setAction("com.garnenor.NotifyHomeloaderStatus");
        ZSConfigurationActivity.isConnecting=true;
        activity.sendStickyBroadcast(intent);
    }
}
