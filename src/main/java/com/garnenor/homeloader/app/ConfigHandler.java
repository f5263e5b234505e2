/*
 * Handles messages for the Wi-Fi configuration screen on the looper of the thread that built it.
 * Message 6 carries a string resource id in arg1 naming a connection status, while 10 and 11 open
 * and close a blocking "connecting" dialog. For message 6, any showing progressDialog is dismissed
 * first; then the status either switches to the connected layout, shows a tip toast, or falls back
 * to the connect layout. Messages 10 and 11 share dialogPending and loadingDialog with the
 * activity, so an 11 is expected after each 10 to release the dialog. Other what values are
 * ignored.
 */
package com.garnenor.homeloader.app;

import android.app.ProgressDialog;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.garnenor.homeloader.R;

class ConfigHandler extends Handler {
    final ZSConfigurationActivity activity;

    ConfigHandler(final ZSConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case 6:
                System.out.println("=========1===========" + msg.arg1);
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                // The connected view is applied only when isDialogShowing reports false; otherwise
                // this status changes nothing beyond dismissing progressDialog.
                if (msg.arg1 == R.string.status_connected) {
                    Log.e("ERROR", "Message: CONNECTED " + activity.isDialogShowing());
                    if (!activity.isDialogShowing()) {
                        this.activity.connectLayout.setVisibility(View.GONE);
                        this.activity.connectedLayout.setVisibility(View.VISIBLE);
                        final WifiInfo wifiInfo = activity.wifiManager
                                .getConnectionInfo();
                        final String formatString = String.format(
                                activity.getString(R.string.config_wifi_title_connected),
                                wifiInfo.getSSID());
                        activity.ssidText.setText(formatString);
                        // Clearing pskField drops the typed key once the connection is up.
                        activity.pskField.setText(null);
                    }
                } else if (msg.arg1 == R.string.msg_username_tips) {
                    Toast.makeText(
                            this.activity,
                            this.activity.getResources().getString(
                                    R.string.msg_username_tips),
                            Toast.LENGTH_SHORT).show();
                } else if (msg.arg1 == R.string.msg_password_tips) {
                    Toast.makeText(
                            this.activity,
                            this.activity.getResources().getString(
                                    R.string.msg_password_tips),
                            Toast.LENGTH_SHORT).show();
                } else if (msg.arg1 == R.string.failed_to_connect) {
                    // The failure toast appears only while the connect layout is on screen and a
                    // key has been typed, so a failure with an empty pskField passes silently.
                    if(activity.connectLayout != null
                            && (activity.connectLayout.isShown() && activity.pskField.length() > 0)){
                        Toast.makeText(this.activity, "Connection Failed ... Try again !", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any other status id resets the screen to the connect layout.
                    this.activity.connectLayout.setVisibility(View.VISIBLE);
                    this.activity.connectedLayout.setVisibility(View.GONE);
                }
                break;

            case 10:
                // dialogPending is set before the dialog is built, marking that a case 11 is owed.
                this.activity.dialogPending = true;
                this.activity.loadingDialog = new ProgressDialog(
                        this.activity);
                this.activity.loadingDialog
                        .setMessage(this.activity
                                .getResources()
                                .getString(
                                        R.string.msg_wifi_connecting));
                // The dialog ignores back presses and outside touches, so it stays until a dismiss
                // call such as the one in case 11.
                this.activity.loadingDialog.setCancelable(false);
                this.activity.loadingDialog.setCanceledOnTouchOutside(false);
                this.activity.loadingDialog.show();
                break;
            // Clears wifiEnableTask and the dialog reference so a later case 10 starts fresh. With no
            // dialog open, only the two fields change.
            case 11:
                this.activity.dialogPending = false;
                this.activity.wifiEnableTask = null;
                if (this.activity.loadingDialog != null) {
                    this.activity.loadingDialog.dismiss();
                    this.activity.loadingDialog = null;
                }
                break;
        }
    }
}
