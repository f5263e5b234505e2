/*
 * Checks that the package's launcher intent resolves to the home loader activity, and that
 * starting it from that intent shows the credential dialog with the admin field preset to
 * homeadmin.
 */
package com.garnenor.homeloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.garnenor.dialog.CredentialDialogFragment;
import com.garnenor.homeloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeLaunchTest {

    @Test
    public void launcherIntentShowsLoginDialogWithDefaultUser() {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage builds this intent from the manifest's launcher entry;
        // resolving it checks which activity that entry names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals(ZSHomeLoaderActivity.class.getName(), info.activityInfo.name);

        // setup() runs the activity through resume, by which point the dialog fragment is already
        // attached and showing.
        ZSHomeLoaderActivity home = Robolectric.buildActivity(ZSHomeLoaderActivity.class, launch)
                .setup().get();
        CredentialDialogFragment dialog = (CredentialDialogFragment) home
                .getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog.isDialogShowing());
        EditText user = (EditText) dialog.getView().findViewById(R.id.admin);
        assertEquals("homeadmin", user.getText().toString());
    }
}
