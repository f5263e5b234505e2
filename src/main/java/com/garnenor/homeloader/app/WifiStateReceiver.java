/*
 * Sends each broadcast down one of three paths by action: the wi-fi state goes straight to
 * handleWifiState, a network change goes through NetworkStateUtils to the activity's handler, and
 * an authentication failure becomes a handler message. The two paths that use activity.handler
 * need it to be non-null whenever those broadcasts arrive.
 */
package com.garnenor.homeloader.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.garnenor.homeloader.R;
import com.garnenor.homeloader.utils.NetworkStateUtils;

/**
 * Passes the wi-fi state, network state and supplicant error broadcasts on to the configuration
 * screen.
 */
class WifiStateReceiver extends BroadcastReceiver {
    final ZSConfigurationActivity activity;

    WifiStateReceiver(final ZSConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        // A state broadcast without the extra is passed on as WIFI_STATE_UNKNOWN.
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            activity.handleWifiState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN));
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // A network broadcast without network info is dropped.
            if (networkInfo != null) {
                NetworkStateUtils.notifyStateChange(activity.handler, networkInfo.getDetailedState());
            }
        } else if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0)
                == WifiManager.ERROR_AUTHENTICATING) {
            // Any other action gets here only when its supplicant error extra equals
            // ERROR_AUTHENTICATING. The default of 0 keeps broadcasts that lack the extra out. The
            // failed_to_connect resource id rides in arg1 of message 6.
            activity.handler.sendMessage(activity.handler.obtainMessage(6,
                    R.string.failed_to_connect, 0));
        }
    }
}
