/*
 * Broadcast receiver that opens the home loader activity's login dialog when the admin-login
 * action arrives; an intent with any other action does nothing.
 */
package com.garnenor.homeloader.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AdminLoginReceiver extends BroadcastReceiver {
    AdminLoginReceiver(ZSHomeLoaderActivity activity) {
        super();
        this.activity = activity;
    }

    final ZSHomeLoaderActivity activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Calling equals on the literal keeps a null action from throwing.
        if("com.garnenor.intent.action.SHOW_ADMIN_LOGIN".equals(action)) {
            activity.showDialog(ZSHomeLoaderActivity.DIALOG_LOGIN);
        }
    }
}
