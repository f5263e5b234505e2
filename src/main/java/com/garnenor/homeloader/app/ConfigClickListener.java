/*
 * Single click handler for the configuration screen's buttons. It switches on the clicked view's
 * id and reaches the activity's login, cancel, Wi-Fi and device-name actions only through that
 * activity's fields and methods. Before calling in, it sets flags on the activity such as paused,
 * restartRequired and dialogPending.
 */
package com.garnenor.homeloader.app;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.garnenor.homeloader.R;

class ConfigClickListener implements View.OnClickListener {
    ConfigClickListener(ZSConfigurationActivity activity) {
        this.activity = activity;
    }

    final ZSConfigurationActivity activity;
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_submit:
			// paused is set before validation, whether or not the inputs pass.
			activity.paused=true;
			if (activity.validateInputs()) {
				activity.openHomeLoader();
			}
			break;
		case R.id.login_cancel:
			activity.restartRequired = false;
			activity.paused=true;
			// If setup was never configured, cancelling first starts the home loader activity with
			// the SetUpConfigured extra and then finishes this screen.
			if (!activity.setupConfigured) {
				Intent i = new Intent();
				i.putExtra("SetUpConfigured", true);
				i.setClassName( activity.getApplicationContext(),
						ZSHomeLoaderActivity.class.getName());
				activity.startActivity(i);
			}
			activity.finish();
			break;
		case R.id.turn_on_wifi:
			new BackgroundTask(activity).execute();
            break;
		case R.id.network_notfound:
			activity.dialogPending = false;
			activity.showConnectDialog();
			break;
		case R.id.btn_disconnect_wifi:
			activity.dialogPending = true;
			activity.disconnectWifi();
			break;
		case R.id.login_testnetwork:
		    // With Wi-Fi on, the network is tested by connecting; otherwise the same background
		    // task that turn_on_wifi starts runs instead.
		    if(activity.wifiManager.isWifiEnabled()){
		       activity.connectWifi();
            }else{
                new BackgroundTask(activity).execute();
            }
			break;
		case R.id.device_name_submit:
		    // The button first switches to editing the name, then submits it
		    if(activity.deviceNameSubmitButton.getText().toString().equalsIgnoreCase("Change")){
		        activity.currentDeviceNameText.setVisibility(View.GONE);
		        activity.deviceNameField.setVisibility(View.VISIBLE);
		        activity.deviceNameSubmitButton.setText("Submit");
		    }else if(activity.deviceNameField.length()>0&&activity.deviceNameField.getEditableText().toString().trim().length()>0){
		        activity.setDeviceName(activity,activity.deviceNameField.getText().toString(),true);
            }else{
                Toast.makeText(activity, "Set a valid device name.", Toast.LENGTH_SHORT).show();
            }
			break;
		default:
			break;
		}
	}
}
