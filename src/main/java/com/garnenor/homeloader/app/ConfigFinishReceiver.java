/*
 * Receiver that closes the configuration activity when its broadcast arrives, after clearing the
 * static isConnecting flag and marking the activity paused.
 */
package com.garnenor.homeloader.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConfigFinishReceiver extends BroadcastReceiver{
    ConfigFinishReceiver(ZSConfigurationActivity activity) {
        super();
        this.activity = activity;
    }

    final ZSConfigurationActivity activity;
    @Override
    public void onReceive(Context context, Intent intent) {
        // An IllegalArgumentException thrown by these steps is printed and otherwise ignored.
        try{ 
            ZSConfigurationActivity.isConnecting = false;
            activity.paused=true;
            activity.finish();
        }catch(IllegalArgumentException iAE){
            iAE.printStackTrace();
        }
    }                
}
