/*
 * Drives ZSConfigurationActivity on Robolectric's fake wi-fi stack. Three scan results are set
 * before the activity is built in each test. AsyncTasks run inline on the calling thread. Every
 * click is followed by draining the main looper, so toasts, saved networks and layout visibility
 * can be asserted right after. configured() looks up a saved network by its quoted SSID.
 * sendConnected() sends a connected wi-fi network-state broadcast, which the activity handles
 * through its WifiStateReceiver.
 */
package com.garnenor.homeloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnenor.dialog.AddNetworkDialogFragment;
import com.garnenor.homeloader.R;
import com.garnenor.pcdetect.DeviceDetector;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final ShadowWifiManager shadowWifi = shadowOf(wifi);
    private ActivityController<ZSConfigurationActivity> controller;
    private ZSConfigurationActivity config;

    @Before
    public void start() {
        // Runnable::run makes each AsyncTask finish inside the click that starts it, with no
        // background thread to wait for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Home is listed twice with different BSSIDs. The spinner is later expected to show two
        // names, so results are merged by SSID, with Office open ([ESS]) and Home secured.
        shadowWifi.setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "00:01", "[WPA2-PSK-CCMP]", -50, 2412),
                ShadowScanResult.newInstance("Office", "00:02", "[ESS]", -60, 2412),
                ShadowScanResult.newInstance("Home", "00:03", "[WPA2-PSK-CCMP]", -70, 2412)));
        // An explicit component intent is used, and setup() runs the lifecycle through resume
        // before any test body starts.
        controller = Robolectric.buildActivity(ZSConfigurationActivity.class,
                new Intent().setClassName(app, ZSConfigurationActivity.class.getName())).setup();
        config = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        config.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) config.findViewById(id)).setText(text);
    }

    private int visibility(int id) {
        return config.findViewById(id).getVisibility();
    }

    /**
     * Saved SSIDs are wrapped in double quotes, so callers pass values such as "\"Home\"". Returns
     * null when no saved network matches.
     */
    private WifiConfiguration configured(String quotedSsid) {
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            if (c.SSID.equals(quotedSsid)) {
                return c;
            }
        }
        return null;
    }

    private android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * The info describes a connected wi-fi network. The looper is drained so the handler message
     * it leads to is processed before the caller asserts.
     */
    private void sendConnected() {
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(
                WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED)));
        idle();
    }

    @Test
    public void testNetworkConnectsTheChosenScannedNetwork() {
        Spinner networks = (Spinner) config.findViewById(R.id.networkName);
        // Two names from three scan results: Home and Office, with Home selected first.
        assertEquals(2, networks.getCount());
        assertEquals("Home", networks.getSelectedItem());
        click(R.id.login_testnetwork);
        // An empty password gives a toast and saves no network.
        assertEquals("Please enter the password.", ShadowToast.getTextOfLatestToast());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());

        type(R.id.login_psd, "secret");
        click(R.id.login_testnetwork);
        WifiConfiguration added = configured("\"Home\"");
        // The key is stored wrapped in quotes, the same way as the SSID.
        assertEquals("\"secret\"", added.preSharedKey);
        assertTrue(shadowWifi.isNetworkEnabled(added.networkId));
        // The field is null once the connect has finished.
        assertNull(config.wifiEnableTask);
        assertEquals("Wi-Fi enabled. Trying to Authenticate ...", ShadowToast.getTextOfLatestToast());

        // A second attempt updates the saved network in place.
        type(R.id.login_psd, "other");
        click(R.id.login_testnetwork);
        assertEquals(1, wifi.getConfiguredNetworks().size());
        assertEquals("\"other\"", configured("\"Home\"").preSharedKey);
    }

    @Test
    public void addNetworkDialogSavesThenConnectsAndCloses() {
        // network_notfound opens the AddNetworkDialogFragment under the tag dialog.
        click(R.id.network_notfound);
        AddNetworkDialogFragment dialog = (AddNetworkDialogFragment) config
                .getSupportFragmentManager().findFragmentByTag("dialog");
        View view = dialog.getView();
        // An empty SSID is refused with a toast.
        view.findViewById(R.id.addNetwork_btn_add).performClick();
        assertEquals("Add a valid network SSID.", ShadowToast.getTextOfLatestToast());

        ((EditText) view.findViewById(R.id.addNetwork_edt_networkSsid)).setText("Office");
        // Office is in the scan results, so the dialog stays open and reveals the password field
        // and the connect button.
        view.findViewById(R.id.addNetwork_btn_add).performClick();
        assertTrue(configured("\"Office\"") != null);
        assertEquals(View.VISIBLE, view.findViewById(R.id.addNetwork_edt_password).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.addNetwork_btn_connect).getVisibility());

        ((EditText) view.findViewById(R.id.addNetwork_edt_password)).setText("key");
        view.findViewById(R.id.addNetwork_btn_connect).performClick();
        idle();
        assertTrue(shadowWifi.isNetworkEnabled(configured("\"Office\"").networkId));
        assertNull(configured("\"Office\"").preSharedKey);          // an open network takes no key
        // The dialog removes itself after connecting.
        assertNull(config.getSupportFragmentManager().findFragmentByTag("dialog"));
        // Once the dialog has closed, the connected network shows.
        sendConnected();
        assertEquals(View.VISIBLE, visibility(R.id.wifi_connected_layout));
    }

    @Test
    public void addedNetworkOutOfRangeToastsAndCloses() {
        click(R.id.network_notfound);
        AddNetworkDialogFragment dialog = (AddNetworkDialogFragment) config
                .getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) dialog.getView().findViewById(R.id.addNetwork_edt_networkSsid)).setText("Far");
        // Far has no scan result. It is still saved, but the dialog toasts and closes, which shows
        // only after idle().
        dialog.getView().findViewById(R.id.addNetwork_btn_add).performClick();
        idle();
        assertEquals("Added network not in Range!", ShadowToast.getTextOfLatestToast());
        assertTrue(configured("\"Far\"") != null);
        assertNull(config.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void disconnectAndTurnOnWifi() {
        // Network 3 is enabled and set as the current connection, so the disconnect button finds
        // it by id and disables it.
        wifi.enableNetwork(3, true);
        shadowOf(wifi.getConnectionInfo()).setNetworkId(3);
        click(R.id.btn_disconnect_wifi);
        assertFalse(shadowWifi.isNetworkEnabled(3));

        // Wi-fi is turned off first, so the turn-on button has a change to make.
        wifi.setWifiEnabled(false);
        click(R.id.turn_on_wifi);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void deviceNameChangeSubmitAndStylusChoice() {
        // The button toggles. The first click changes it to Submit and shows the name field, and a
        // valid submit sets it back to Change.
        TextView button = (TextView) config.findViewById(R.id.device_name_submit);
        click(R.id.device_name_submit);
        assertEquals("Submit", button.getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.device_name));
        // Submitting an empty name gives a toast.
        click(R.id.device_name_submit);
        assertEquals("Set a valid device name.", ShadowToast.getTextOfLatestToast());
        type(R.id.device_name, "Front desk");
        click(R.id.device_name_submit);
        assertEquals("Change", button.getText().toString());
        // The on-screen name is wrapped in quotes, while the preference stores the raw text.
        assertEquals("\"Front desk\"",
                ((TextView) config.findViewById(R.id.current_device_name)).getText().toString());
        assertEquals("Front desk", prefs().getString("DeviceName", null));

        // getBoolean defaults to true, so the assertion passes only if pausing wrote useStylus as
        // false.
        controller.pause();
        assertFalse(prefs().getBoolean("useStylus", true));
    }

    @Test
    public void submitValidatesThenReturnsHomeConfigured() {
        // The home activity is built first so that it can receive the returned intent through
        // newIntent at the end.
        ActivityController<ZSHomeLoaderActivity> home =
                Robolectric.buildActivity(ZSHomeLoaderActivity.class).setup();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        // With no active network, submit switches back to the connect layout. Both layouts are
        // preset to the opposite state, so the switch can be seen.
        shadowOf(cm).setActiveNetworkInfo(null);
        config.connectLayout.setVisibility(View.GONE);
        config.connectedLayout.setVisibility(View.VISIBLE);
        click(R.id.login_submit);
        assertEquals(View.VISIBLE, visibility(R.id.wifi_connect_layout));
        assertEquals(View.GONE, visibility(R.id.wifi_connected_layout));

        shadowOf(cm).setActiveNetworkInfo(active);
        // A single space is rejected as a user name.
        type(R.id.login_usrname, " ");
        click(R.id.login_submit);
        assertEquals(app.getString(R.string.msg_username_tips), ShadowToast.getTextOfLatestToast());
        type(R.id.login_usrname, "owner");
        // An empty password is rejected, and the activity keeps running.
        type(R.id.login_password, "");
        click(R.id.login_submit);
        assertEquals(app.getString(R.string.msg_password_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(config.isFinishing());

        type(R.id.login_password, "pw");
        // Earlier starts are cleared, so the next started activity is the one this submit
        // launches.
        shadowOf(app).clearNextStartedActivities();
        click(R.id.login_submit);
        assertEquals("owner", prefs().getString("deviceUserName", null));
        assertEquals("pw", prefs().getString("devicePassword", null));
        assertTrue(config.isFinishing());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(ZSHomeLoaderActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("SetUpConfigured", false));

        shadowOf(app).clearStartedServices();
        // Handing the returned intent to home stores SetUpConfigured, starts the DeviceDetector
        // service and registers a receiver for the restart action.
        home.newIntent(back);
        assertTrue(prefs().getBoolean("SetUpConfigured", false));
        assertEquals(DeviceDetector.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(app).hasReceiverForIntent(
                new Intent("com.garnenor.homeloader.app.restartGarnenorHomeloader")));
    }

    @Test
    public void cancelReturnsHome() {
        shadowOf(app).clearNextStartedActivities();
        // Cancel finishes the screen and starts the home activity.
        click(R.id.login_cancel);
        assertTrue(config.isFinishing());
        assertEquals(ZSHomeLoaderActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wifiBroadcastsUpdateTheScreen() {
        // Disabled wi-fi shows the turn-on button, hides the wi-fi settings and leaves no scan
        // results.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.turn_on_wifi));
        assertEquals(View.GONE, visibility(R.id.parent_wifi_config));
        assertFalse(config.wifiHelper.isScanResultsAvailable());

        // Enabled wi-fi reverses all three.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        idle();
        assertEquals(View.GONE, visibility(R.id.turn_on_wifi));
        assertEquals(View.VISIBLE, visibility(R.id.parent_wifi_config));
        assertTrue(config.wifiHelper.isScanResultsAvailable());

        type(R.id.login_psd, "bad");
        // This action matches neither of the receiver's first two branches, so only the supplicant
        // error extra decides the failure toast.
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        idle();
        assertEquals("Connection Failed ... Try again !", ShadowToast.getTextOfLatestToast());

        // The SSID is set before the broadcast, so the title on screen uses it. The expected text
        // is built from the same config_wifi_title_connected format.
        shadowOf(wifi.getConnectionInfo()).setSSID("Home");
        sendConnected();
        assertEquals(View.VISIBLE, visibility(R.id.wifi_connected_layout));
        assertEquals(app.getString(R.string.config_wifi_title_connected,
                wifi.getConnectionInfo().getSSID()),
                ((TextView) config.findViewById(R.id.wifi_ssid)).getText().toString());
    }
}
