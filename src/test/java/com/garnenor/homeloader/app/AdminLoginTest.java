/*
 * Covers three ways into the admin login. The camera key and the SHOW_ADMIN_LOGIN broadcast open
 * an AlertDialog on ZSHomeLoaderActivity. A broadcast to CheckHomeloader opens
 * ZSConfigurationActivity with a login fragment over its settings. The two screens check different
 * credential stores: the home dialog uses the td_uname and td_password keys in Settings.System,
 * and the setup dialog uses deviceUserName and devicePassword in the default preferences. The main
 * looper is drained after every action, so toasts, dialog state and started activities can be
 * asserted right away.
 */
package com.garnenor.homeloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.garnenor.homeloader.R;
import com.garnenor.tablet.CheckHomeloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdminLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The flag is committed synchronously before the activity is built, so it is already stored
     * when onCreate runs.
     */
    private ActivityController<ZSHomeLoaderActivity> home() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("SetUpConfigured", true).commit();
        return Robolectric.buildActivity(ZSHomeLoaderActivity.class).setup();
    }

    /**
     * Fills both fields, presses the positive button and drains the looper, so the toast or
     * activity start it causes has landed.
     */
    private static void login(AlertDialog dialog, String user, String password) {
        ((EditText) dialog.findViewById(R.id.admin)).setText(user);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void cameraKeyLoginWithDeviceCredentialsOpensSetUp() {
        Settings.System.putString(app.getContentResolver(), "td_uname", "tech");
        Settings.System.putString(app.getContentResolver(), "td_password", "tpw");
        ZSHomeLoaderActivity home = home().get();
        // The key event goes straight to onKeyDown, without passing through view dispatch.
        home.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        EditText user = (EditText) dialog.findViewById(R.id.admin);
        assertTrue(user.isEnabled());
        assertEquals("", user.getText().toString());

        // A wrong password keeps the dialog open, shows the failure toast and starts nothing.
        login(dialog, "tech", "nope");
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.msg_login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The matching pair closes the dialog and starts the configuration screen.
        login(dialog, "tech", "tpw");
        assertFalse(dialog.isShowing());
        assertEquals(ZSConfigurationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adminLoginBroadcastOpensTheDialogOnlyWhileResumed() {
        ActivityController<ZSHomeLoaderActivity> home = home();
        // Robolectric posts broadcast delivery to the main looper, so the dialog exists only after
        // idle().
        app.sendBroadcast(new Intent("com.garnenor.intent.action.SHOW_ADMIN_LOGIN"));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Without stored device credentials the user name is fixed.
        EditText user = (EditText) dialog.findViewById(R.id.admin);
        assertEquals("siteadmin", user.getText().toString());
        assertFalse(user.isEnabled());

        dialog.dismiss();
        // The old dialog is dismissed first, so the final assertion shows that a broadcast
        // arriving while paused does not reopen it.
        home.pause();
        app.sendBroadcast(new Intent("com.garnenor.intent.action.SHOW_ADMIN_LOGIN"));
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void homeKeyOpensSetUpBehindTheSetUpDialog() {
        // An explicit broadcast to the CheckHomeloader receiver stands for the home key. It
        // answers by starting the configuration screen with HomePress set.
        app.sendBroadcast(new Intent().setClassName(app, CheckHomeloader.class.getName()));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ZSConfigurationActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("HomePress", false));

        // The credentials are stored after the start intent is captured but before the activity is
        // built from it, so the login fragment checks against them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SetUpConfigured", true)
                .putString("deviceUserName", "owner").putString("devicePassword", "pw").commit();
        ZSConfigurationActivity config = Robolectric.buildActivity(ZSConfigurationActivity.class,
                started).setup().get();
        idle();
        View settings = config.findViewById(R.id.scrollChild);
        // The settings stay invisible while the login fragment covers them.
        assertEquals(View.INVISIBLE, settings.getVisibility());
        View dialog = config.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        assertEquals("", ((EditText) dialog.findViewById(R.id.admin)).getText().toString());
        ((EditText) dialog.findViewById(R.id.admin)).setText("owner");
        ((EditText) dialog.findViewById(R.id.password)).setText("bad");
        dialog.findViewById(R.id.submit).performClick();
        // A wrong password leaves the settings hidden.
        assertEquals("Please enter valid credentials.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, settings.getVisibility());

        ((EditText) dialog.findViewById(R.id.password)).setText("pw");
        dialog.findViewById(R.id.submit).performClick();
        idle();
        // The matching pair reveals the settings and removes the fragment tagged dialog.
        assertEquals(View.VISIBLE, settings.getVisibility());
        assertNull(config.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
