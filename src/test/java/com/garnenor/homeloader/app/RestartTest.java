/*
 * Tests the app's restart and boot broadcasts. The restart broadcast deletes the app's files,
 * hides the home screen's loading view and finishes the configuration activity. It also schedules
 * an alarm that relaunches the home activity and kills the process, as recorded by ShadowProcess,
 * while the home activity's remote service connection stays bound. A boot-completed broadcast also
 * deletes the files.
 */
package com.garnenor.homeloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;

import com.garnenor.homeloader.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class RestartTest {
    private static final String RESTART = "com.garnenor.homeloader.app.restartGarnenorHomeloader";
    private final Application app = RuntimeEnvironment.getApplication();

    private File page() throws Exception {
        // openFileOutput writes into getFilesDir(), so the returned File names the same file.
        try (FileOutputStream out = app.openFileOutput("page1.html", Context.MODE_PRIVATE)) {
            out.write("<html></html>".getBytes());
        }
        return new File(app.getFilesDir(), "page1.html");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void restartBroadcastClearsFilesSchedulesRelaunchAndRebinds() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("SetUpConfigured", true).commit();
        // The platform's part: the bind is recorded but not delivered.
        shadowOf(app).declareComponentUnbindable(
                new ComponentName(app.getPackageName(), "com.garnenor.tablet.ChapService"));
        ZSHomeLoaderActivity home = Robolectric.buildActivity(ZSHomeLoaderActivity.class)
                .setup().get();
        ZSConfigurationActivity config = Robolectric.buildActivity(ZSConfigurationActivity.class)
                .setup().get();
        File page = page();
        // Shown first so the test can see the restart hide it; the visibility checked is that of
        // the progress bar's parent.
        home.showLoadingProgress();
        View loading = (View) home.findViewById(R.id.load_progress).getParent();
        assertEquals(View.VISIBLE, loading.getVisibility());

        app.sendBroadcast(new Intent(RESTART));
        // The broadcast is delivered on the main looper, so the receivers run only when the looper
        // is idled.
        idle();
        assertFalse(page.exists());
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(config.isFinishing());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm's PendingIntent is unwrapped to read the intent it will start.
        Intent relaunch = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ZSHomeLoaderActivity.class.getName(), relaunch.getComponent().getClassName());
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The home activity's remoteConnection is among the recorded bound connections; the
        // unbindable declaration above keeps it recorded without connecting it.
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(home.remoteConnection));
    }

    @Test
    public void bootDeletesTheAppFiles() throws Exception {
        File page = page();
        // The boot broadcast alone, with no activity started, deletes the page file too.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertFalse(page.exists());
    }
}
