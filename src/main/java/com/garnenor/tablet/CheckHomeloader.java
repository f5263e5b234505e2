/*
 * Broadcast receiver that, for any action, launches a configuration activity in another
 * application with the HomePress extra set. FLAG_ACTIVITY_NEW_TASK is needed to start an activity
 * from a receiver's context, and a NullPointerException during the launch is only printed.
 */
package com.garnenor.tablet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CheckHomeloader extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.e("ACTION RECEIVED", " " + intent.getAction());
            Intent mainLoader = new Intent();
            mainLoader.setClassName("com.garnenor.homeloader", "com.garnenor.homeloader.app.ZSConfigurationActivity");
            mainLoader.putExtra("HomePress", true);
            mainLoader.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainLoader);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

}
