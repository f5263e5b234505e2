/*
 * Tests the home activity's admin login under Robolectric. Default shared preferences are written
 * with commit() before launch, so the activity sees them when it starts. Stored device credentials
 * prefill a first-run dialog, while a SetUpConfigured flag means no dialog appears until the admin
 * icon is clicked. A wrong password gives a toast and starts nothing. The right one, or a typed
 * admin name and password, starts the configuration activity, and cancelling before set-up
 * finishes the home activity.
 */
package com.garnenor.homeloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnenor.dialog.CredentialDialogFragment;
import com.garnenor.homeloader.R;
import com.garnenor.homeloader.status.ConnectionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts from the launcher intent, then idles the main looper so work posted during start-up
     * has run before the test looks.
     */
    private ZSHomeLoaderActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ZSHomeLoaderActivity home = Robolectric.buildActivity(ZSHomeLoaderActivity.class, launch)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static View dialogView(ZSHomeLoaderActivity home) {
        CredentialDialogFragment dialog = (CredentialDialogFragment) home
                .getSupportFragmentManager().findFragmentByTag("dialog");
        // Fails the test unless the dialog is both attached and showing.
        assertTrue(dialog.isDialogShowing());
        return dialog.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunLoginWithStoredCredentialsOpensSetUp() {
        // commit() writes synchronously, so the values are in place before launch().
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("deviceUserName", "owner").putString("devicePassword", "pw").commit();
        ZSHomeLoaderActivity home = launch();
        assertEquals(View.VISIBLE, home.findViewById(R.id.chapserver_state).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.adminSettings).getVisibility());
        View dialog = dialogView(home);
        assertEquals("owner", text(dialog, R.id.admin));
        assertEquals("pw", text(dialog, R.id.password));

        ((EditText) dialog.findViewById(R.id.password)).setText("wrong");
        dialog.findViewById(R.id.submit).performClick();
        assertEquals("Please enter valid credentials.", ShadowToast.getTextOfLatestToast());
        // A rejected login must start no activity. getNextStartedActivity also takes the entry off
        // Robolectric's queue, so the later check sees only the start that follows.
        assertNull(shadowOf(app).getNextStartedActivity());

        ((EditText) dialog.findViewById(R.id.password)).setText("pw");
        dialog.findViewById(R.id.submit).performClick();
        assertEquals(ZSConfigurationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelBeforeSetUpFinishes() {
        ZSHomeLoaderActivity home = launch();
        // Without SetUpConfigured, cancelling the first-run dialog closes the home screen.
        dialogView(home).findViewById(R.id.cancel).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void onceSetUpTheAdminIconOpensTheLogin() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("SetUpConfigured", true).commit();
        ZSHomeLoaderActivity home = launch();
        // Once set up, launch shows no dialog, and the status line reads the disconnected text.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals(ConnectionStatus.disconnectedText.toString(), text(home.getWindow()
                .getDecorView(), R.id.chapserver_state));

        home.findViewById(R.id.adminSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = dialogView(home);
        // Opened from the icon, the admin field starts empty, unlike the first-run dialog.
        assertEquals("", text(dialog, R.id.admin));
        ((EditText) dialog.findViewById(R.id.admin)).setText("HomeAdmin");
        ((EditText) dialog.findViewById(R.id.password)).setText("YOUR_DEFAULT_PASSWORD");
        // Submitting the typed admin name and password opens the configuration activity.
        dialog.findViewById(R.id.submit).performClick();
        assertEquals(ZSConfigurationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
