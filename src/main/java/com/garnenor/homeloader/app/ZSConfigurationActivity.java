/*
 * Runs the device configuration screen, which covers Wi-Fi selection and connection, the stored
 * device login, the device name and the stylus input choice. onCreate reads the "HomePress" extra
 * and the "SetUpConfigured" preference, may show the credential dialog, and then initViews looks
 * up every view and wires one shared ConfigClickListener to the buttons. Wi-Fi broadcasts go
 * through WifiStateReceiver into handleWifiState, which switches between the turn-on button and
 * the config layout and posts status messages to the shared handler. Receivers are registered in
 * onResume and unregistered in onPause. openHomeLoader can set restartRequired, so that onDestroy
 * wipes the app's files and kills the process.
 */
package com.garnenor.homeloader.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garnenor.homeloader.R;
import com.garnenor.homeloader.utils.DebugLogger;
import com.garnenor.homeloader.utils.DeviceUtils;
import com.garnenor.homeloader.utils.PreferenceUtils;
import com.garnenor.homeloader.utils.WifiAdmin;
import com.garnenor.homeloader.utils.WifiEnableTask;
import com.garnenor.webPages.FileUtils;
import com.garnenor.webPages.PageLogger;

public class ZSConfigurationActivity extends android.support.v4.app.FragmentActivity implements com.garnenor.homeloader.status.StatusBase
{
  private static final String TAG = ZSConfigurationActivity.class.getSimpleName();
  private RelativeLayout wifiConfigLayout;
  private Button submitButton;
  private Button testNetworkButton;
  private Button turnOnWifiButton;

  private EditText passwordField;
  private EditText usernameField;
  ProgressDialog progressDialog;
  private Button disconnectButton;
  private Spinner networkSpinner;
  private Button networkNotFoundButton;

  private com.garnenor.dialog.AddNetworkDialogFragment wifiDialog;

  private com.garnenor.dialog.CredentialDialogFragment setupDialog;

  protected ProgressDialog loadingDialog;
  private CheckBox showPasswordCheck;
  protected boolean paused;
  private CheckBox stylusChoiceCheck;
  private TextView stylusPresenceText;

  /**
   * One listener instance serves the device-name, test, disconnect, submit, not-found, turn-on and
   * cancel buttons, so it must tell them apart by the clicked view.
   */
  private View.OnClickListener buttonClickListener = new ConfigClickListener(this);
  private Button cancelButton;

  /**
   * Loaded from the "SetUpConfigured" preference in onCreate. It decides whether the setup dialog
   * is shown, whether openHomeLoader adds the extra, and whether onPause may post the restart
   * runnable.
   */
  boolean setupConfigured;

  // The wifi helper class
  WifiAdmin wifiHelper;
  /**
   * connectWifi starts a task only while this is null, so a second tap does not launch a parallel
   * connection attempt.
   */
  WifiEnableTask wifiEnableTask;
  EditText pskField;
  // The wifi manager
  WifiManager wifiManager;

  LinearLayout connectLayout;
  LinearLayout connectedLayout;
  TextView ssidText;

  Button deviceNameSubmitButton;
  EditText deviceNameField;
  TextView currentDeviceNameText;

  // Boolean indicating whether a network profile is being connected
  public static boolean isConnecting = false;

  /**
   * Handles messages from the wi-fi enable task and the network dialog.
   */
  Handler handler = new ConfigHandler(this);

  /**
   * When true, onDestroy() clears the app's files and kills the process so
   * that the app restarts.
   */
  boolean restartRequired = false;

  /**
   * Boolean indicating whether dialogs are in the process of being opened.
   */
  boolean dialogPending;

  /**
   * Copied from the login fields by validateInputs before they are checked and stored.
   */
  private String username;

  private String password;

  /**
   * Taken from the launching intent's "HomePress" extra. It later decides whether leaving through
   * openHomeLoader forces a restart.
   */
  private boolean fromHomePress;

  /**
   * Receives the restart intent.
   */
  private BroadcastReceiver restartReceiver = new ConfigFinishReceiver(this);

  /**
   * Posted from onPause when setup was configured but the credential dialog was not authenticated.
   */
  Runnable restartRunnable = new StatusBroadcastRunnable(this);

  /**
   * Handler for the wi-fi state change broadcasts.
   */
  private BroadcastReceiver wifiStateReceiver = new WifiStateReceiver(this);

  /**
   * The intermediate states are ignored, so only the final DISABLED or ENABLED state changes the
   * screen. The null checks let this run safely even if it is called before initViews has created
   * the helper and views.
   */
  void handleWifiState(int state)
  {
    switch (state)
    {
    case WifiManager.WIFI_STATE_DISABLING:
    case WifiManager.WIFI_STATE_UNKNOWN:
    case WifiManager.WIFI_STATE_ENABLING:
      break;

    case WifiManager.WIFI_STATE_DISABLED:
      if (wifiHelper != null) {
          wifiHelper.setScanResultsAvailable(false);
      }
      // Uses the same what code 6 that validateInputs uses, with a string resource id in arg1 for
      // the handler to display.
      handler.sendMessage(handler.obtainMessage(6,
          R.string.wifi_enable_failed, -1));

      if (turnOnWifiButton != null && wifiConfigLayout != null) {
          turnOnWifiButton.setVisibility(View.VISIBLE);
          wifiConfigLayout.setVisibility(View.GONE);
      }
      break;

    case WifiManager.WIFI_STATE_ENABLED:
      // A new scan starts only when no results are held yet, so repeated ENABLED broadcasts do not
      // restart scanning.
      if (wifiHelper != null && !wifiHelper.isScanResultsAvailable()) {
          wifiHelper.startScan();
      }

      if (turnOnWifiButton != null && wifiConfigLayout != null) {
          turnOnWifiButton.setVisibility(View.GONE);
          wifiConfigLayout.setVisibility(View.VISIBLE);
      }
      break;
    }
  }

  /**
   * Starts a scan before the spinner is built, so results can arrive while the rest of the views
   * are set up.
   */
  private void initViews() {
      wifiHelper = new WifiAdmin(this);
      wifiHelper.startScan();
      wifiConfigLayout = (RelativeLayout) findViewById(R.id.parent_wifi_config);
      turnOnWifiButton = (Button) findViewById(R.id.turn_on_wifi);
      wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

      networkNotFoundButton = (Button) findViewById(R.id.network_notfound);
      testNetworkButton = (Button) findViewById(R.id.login_testnetwork);
      disconnectButton = (Button) findViewById(R.id.btn_disconnect_wifi);
      submitButton = (Button) findViewById(R.id.login_submit);
      this.pskField = (EditText) findViewById(R.id.login_psd);
      this.usernameField = (EditText) findViewById(R.id.login_usrname);
      this.passwordField = (EditText) findViewById(R.id.login_password);
      showPasswordCheck = (CheckBox) findViewById(R.id.showPassword);
      stylusPresenceText = (TextView) findViewById(R.id.device_config_stylusPresence);
      boolean hasStylus = hasStylusDevice();
      stylusPresenceText.setText(hasStylus ? R.string.config_inputChoice_stylusPresent
              : R.string.config_inputChoice_stylusAbsent);
      stylusChoiceCheck = (CheckBox) findViewById(R.id.stylusChoice);
      stylusChoiceCheck.setEnabled(hasStylus);
      Object setting = PreferenceUtils.get(this,
              "useStylus", null);
      // The check state defaults to whether a stylus exists, and a saved choice applies only when
      // one does. For example, with a stylus present and "useStylus" saved as false, the box is
      // unchecked. Without a stylus, the box is unchecked and disabled whatever was saved.
      boolean chosenInput = hasStylus;
      if (hasStylus && setting != null) {
          // The preference is written as a boolean by onPause, so the cast matches what was
          // stored.
          chosenInput = (Boolean) setting;
      }
      stylusChoiceCheck.setChecked(chosenInput);

      connectLayout = (LinearLayout) findViewById(R.id.wifi_connect_layout);
      connectedLayout = (LinearLayout) findViewById(R.id.wifi_connected_layout);
      ssidText = (TextView) findViewById(R.id.wifi_ssid);
      deviceNameSubmitButton = (Button) findViewById(R.id.device_name_submit);
      deviceNameField = (EditText) findViewById(R.id.device_name);
      currentDeviceNameText = (TextView) findViewById(R.id.current_device_name);

      // Drops everything from the "<UID>" marker onward, so a name such as "Lobby<UID>42" shows as
      // "Lobby". Passing false keeps this display-only step from writing the shortened name back
      // to preferences.
      String deviceNameFieldVal = DeviceUtils.getDeviceName(this);
      int uidIndex = deviceNameFieldVal.indexOf("<UID>");
      if (uidIndex != -1) {
          deviceNameFieldVal = deviceNameFieldVal.substring(0, uidIndex);
      }
      setDeviceName(this, deviceNameFieldVal, false);
      deviceNameSubmitButton.setOnClickListener(this.buttonClickListener);

      this.cancelButton = (Button) findViewById(R.id.login_cancel);

      testNetworkButton.setOnClickListener(this.buttonClickListener);
      disconnectButton.setOnClickListener(this.buttonClickListener);
      this.submitButton.setOnClickListener(this.buttonClickListener);
      networkNotFoundButton.setOnClickListener(this.buttonClickListener);
      turnOnWifiButton.setOnClickListener(this.buttonClickListener);
      cancelButton.setOnClickListener(this.buttonClickListener);

      this.showPasswordCheck.setOnCheckedChangeListener(new PasswordToggleListener(this));

      networkSpinner = (Spinner) findViewById(R.id.networkName);

      // adapter for the networkSpinner
      ArrayAdapter<String> networkSpinnerAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item,
                wifiHelper.updateSavedSsids());
        networkSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // setting Adapter for networkSpinner from wifiScannedSsids
        networkSpinner.setAdapter(networkSpinnerAdapter);
        networkSpinner.setPrompt("Available Networks");
        wifiHelper.setAdapter(networkSpinnerAdapter);

      // These defaults apply until validateInputs stores real values under the same two keys.
      String userName = (String) PreferenceUtils.get(this, "deviceUserName", "deviceadmin");
      String devicePass = (String) PreferenceUtils.get(this, "devicePassword", "YOUR_DEVICE_PASSWORD");

      // fill in the stored device credentials
      this.usernameField.setText(userName);
      this.passwordField.setText(devicePass);
  }

  /**
   * Copying fromHomePress means a screen reached by the home key triggers the file wipe and
   * process kill in onDestroy after finish(). The "SetUpConfigured" extra is added only when setup
   * was not yet configured.
   */
  final void openHomeLoader() {
      this.restartRequired = this.fromHomePress;
      Intent intent = new Intent();
      if (!this.setupConfigured) {
          intent.putExtra("SetUpConfigured", true);
      }
      intent.setClassName(getApplicationContext(), ZSHomeLoaderActivity.class.getName());
      startActivity(intent);
      finish();
  }

	  public void hideScrollChild()
	  {
	    findViewById(R.id.scrollChild).setVisibility(View.INVISIBLE);
	  }

	  public void showScrollChild()
	  {
	    findViewById(R.id.scrollChild).setVisibility(View.VISIBLE);
	  }

  public void callAllApps(View view)
  {
    startActivity(new Intent(this, ZSApplicationsListActivity.class));
  }

  /**
   * Stops with a toast when the key field is missing or empty. Otherwise it passes the selected
   * spinner SSID and the typed key, in that order, to a new WifiEnableTask.
   */
  final void connectWifi() {
      if (pskField == null || pskField.length() == 0) {
          Toast.makeText(ZSConfigurationActivity.this,
                  "Please enter the password.", Toast.LENGTH_SHORT).show();
          return;
      }

      String ssid = (String) networkSpinner.getSelectedItem();
      String psk = pskField.getText().toString();
      PageLogger.showMessage(this, "Connecting To Wifi: " + ssid);
      if (wifiEnableTask == null && wifiHelper != null
              && handler != null) {
          wifiEnableTask = new WifiEnableTask(
                  ZSConfigurationActivity.this, wifiHelper, handler);
          wifiEnableTask.execute(new String[] {ssid, psk});
      }
  }

  /**
   * Disables whatever network the current connection info reports, by its network id.
   */
  final void disconnectWifi() {
	  wifiManager.disableNetwork(wifiManager.getConnectionInfo().getNetworkId());
  }

  /**
   * Counts a dialog as showing while one is about to open (dialogPending), not only once the
   * network dialog is visible.
   */
  final boolean isDialogShowing()
  {
    return (this.dialogPending) || ((this.wifiDialog != null) && (this.wifiDialog.isShowing()));
  }

  /**
   * Any fragment already tagged "dialog" is removed in the same transaction. Because
   * showSetupDialog uses the same tag, at most one of the two dialogs stays attached. The new
   * dialog gets wifiHelper as its range checker and the shared handler for its messages.
   */
  final void showConnectDialog() {
	      PageLogger.logEvent(TAG, "DISPLAY DIALOG");

	      android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

	      Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");

	      if (prev != null) {
	        ft.remove(prev);
	      }

	      ft.addToBackStack(null);

	      this.wifiDialog = new com.garnenor.dialog.AddNetworkDialogFragment();
	      this.wifiDialog.setRangeChecker(wifiHelper);
	      this.wifiDialog.setHandler(handler);
	      this.wifiDialog.show(ft, "dialog");
	    }

  private void showSetupDialog()
  {
    PageLogger.logEvent(TAG, "DISPLAY DIALOG");

    android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");

    if (prev != null) {
      ft.remove(prev);
    }

    ft.addToBackStack(null);

    // onPause later asks this instance whether authentication succeeded, so it must stay
    // referenced after being shown.
    this.setupDialog = new com.garnenor.dialog.CredentialDialogFragment();
    this.setupDialog.setSetupMode(true);
    this.setupDialog.show(ft, "dialog");
  }

  /**
   * Only user-entered names are persisted under "DeviceName". In every case the name is shown in
   * quotes, the edit field is hidden and the button is relabelled "Change".
   */
  public void setDeviceName(Context context, String deviceNameWithoutUid, boolean fromUser) {
  	if (fromUser) {
	    PreferenceUtils.put(context, "DeviceName", deviceNameWithoutUid);
  	}
	currentDeviceNameText.setText("\"" + deviceNameWithoutUid + "\"");
	deviceNameSubmitButton.setText("Change");
	deviceNameField.setVisibility(View.GONE);
	currentDeviceNameText.setVisibility(View.VISIBLE);
  }

  /**
   * Returns true only when a network is connected and both fields are non-blank after trimming.
   * The untrimmed values are then saved. Each failure sends one what-6 message naming the first
   * problem found. For example, with a connection and the username "  ", it sends the username
   * tip, skips the password check and returns false.
   */
  public boolean validateInputs()
  {
    boolean inputInvalid = true;
    boolean isNetworkConnected = isNetworkConnected();
    Message msg = new Message();
    ZSConfigurationActivity.isConnecting = false;
    msg.what = 6;

    if (!isNetworkConnected) {
      msg.arg1 = R.string.msg_network_tips;
      handler.sendMessage(msg);
    } else {
      this.username = this.usernameField.getText().toString();
      this.password = this.passwordField.getText().toString();

      if (TextUtils.isEmpty(this.username.trim())) {
        msg.arg1 = R.string.msg_username_tips;
        handler.sendMessage(msg);
      }else if (TextUtils.isEmpty(this.password.trim())) {
        msg.arg1 = R.string.msg_password_tips;
        handler.sendMessage(msg);
      } else {
        PreferenceUtils.put(this, "deviceUserName", this.username);
        PreferenceUtils.put(this, "devicePassword", this.password);
        inputInvalid = false;
      }

    }

    return !inputInvalid;
  }

  /**
   * Checks the active network of any type, so a connection other than Wi-Fi also counts as
   * connected.
   */
  public boolean isNetworkConnected()
  {
    Context context = getApplicationContext();
    ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
    boolean connected = false;
    if ((networkInfo != null) && (networkInfo.isConnected())) {
      DebugLogger.debug(ZSHomeLoaderActivity.class.getSimpleName(), "=====> connected");
      connected = true;
    } else {
      DebugLogger.debug(ZSHomeLoaderActivity.class.getSimpleName(), "=====> disconnected");
    }

    return connected;
  }

  public void refreshWifiList() {
  	wifiHelper.startScan();
  }

  /**
   * Returns on the first input device whose source bits include every bit of SOURCE_STYLUS. It
   * returns false when there are no device ids or no match.
   */
  public boolean hasStylusDevice() {
	int[] deviceIds = InputDevice.getDeviceIds();
    if (deviceIds != null) {
		for (int i = 0; i < deviceIds.length; ++i) {
			InputDevice device = InputDevice.getDevice(deviceIds[i]);
			if ((device.getSources() & InputDevice.SOURCE_STYLUS) == InputDevice.SOURCE_STYLUS) {
				return true;
			}
		}
	}
	return false;
  }

  /**
   * Left empty so the back key does nothing on this screen.
   */
  @Override
  public void onBackPressed()
  {
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Android requires window features to be requested before setContentView, and setFeatureInt
    // for the custom title only takes effect after it.
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

    setContentView(R.layout.configuration_new);

    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitle);

    Intent intent = new Intent("com.android.action.DISPLAY_BAR");
    sendBroadcast(intent);

    fromHomePress = getIntent().getBooleanExtra("HomePress", false);

    // The default of false means a first run does not count as configured.
    this.setupConfigured = (Boolean)PreferenceUtils.get(this, "SetUpConfigured", false);

    // The credential dialog opens only when the screen came from the home key and setup is already
    // configured.
    if (this.fromHomePress && this.setupConfigured) {
      showSetupDialog();
    }

    initViews();
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;
    switch (id) {
      // Id 2 yields an indeterminate progress dialog. Any other id returns null.
      case 2:
        dialog = ProgressDialog.show(this, "", getString(R.string.msg_wifi_connecting), true);
        break;
    }

    return dialog;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the scan receiver that WifiAdmin holds, before any process kill below.
    wifiHelper.unregisterScanReceiver();

    if (this.restartRequired) {
    		// The files are deleted before the process is killed, because nothing after
    		// killProcess runs.
    		FileUtils.deleteAllFiles(ZSConfigurationActivity.this);
	      // Kill process in order to restart the app
	      android.os.Process.killProcess(android.os.Process.myPid());
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Saves the stylus choice on every pause, which initViews reads back as "useStylus".
    PreferenceUtils.put(this, "useStylus",
    	stylusChoiceCheck.isChecked());

    // Pairs with the registrations in onResume. Unregistering a receiver that is not registered
    // throws IllegalArgumentException, so the two methods must stay balanced.
    unregisterReceiver(this.wifiStateReceiver);

    unregisterReceiver(this.restartReceiver);

    // The runnable is posted with a 1 ms delay only when setup is configured, the credential
    // dialog exists and is not authenticated, and the paused flag is still false.
    if ((this.setupConfigured) && (this.setupDialog != null) && (!this.setupDialog.isAuthenticated()) && (!this.paused)) {
      this.handler.postDelayed(this.restartRunnable, 1L);
    }
  }

  @Override
  protected void onResume() {
	  super.onResume();
	  // When Wi-Fi is off, the turn-on button replaces the config layout before any broadcast
	  // arrives.
	  if (!wifiManager.isWifiEnabled()) {
      	turnOnWifiButton.setVisibility(View.VISIBLE);
      	wifiConfigLayout.setVisibility(View.GONE);
      }
	// Listens for the app's own restart action, which ConfigFinishReceiver handles.
	IntentFilter restartFilter = new IntentFilter(
	        "com.garnenor.homeloader.app.restartGarnenorHomeloader");
	registerReceiver(restartReceiver, restartFilter);

	 // Network, Wi-Fi and supplicant state changes all go to the same receiver.
	 IntentFilter wifiFilter = new IntentFilter();
	 wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
	 wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
	 wifiFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
	 ZSConfigurationActivity.this.registerReceiver(wifiStateReceiver, wifiFilter);
	 wifiManager.startScan();
  }
}
