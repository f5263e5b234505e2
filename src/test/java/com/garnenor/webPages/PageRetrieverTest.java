package com.garnenor.webPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.garnenor.homeloader.app.ZSHomeLoaderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageRetrieverTest {
    @Test
    public void withHomeScreenUpWritesEveryPageThenSignalsCompletion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(ZSHomeLoaderActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // The platform's part: the tablet package and its files directory.
        PackageInfo tablet = new PackageInfo();
        tablet.packageName = "com.garnenor.tablet";
        tablet.applicationInfo = new ApplicationInfo();
        tablet.applicationInfo.packageName = tablet.packageName;
        tablet.applicationInfo.dataDir = Files.createTempDirectory("tablet").toString();
        shadowOf(app.getPackageManager()).installPackage(tablet);
        String config = FileUtils.getConfigPath(app.createPackageContext(tablet.packageName, 0));
        try (FileOutputStream out = new FileOutputStream(config)) {
            out.write(("<config><page name=\"p1.html\">one</page><url>x</url>"
                    + "<page name=\"p2.html\"><![CDATA[<b>two</b>]]></page></config>").getBytes("UTF-8"));
        }
        try (FileOutputStream stale = app.openFileOutput("p1.html", 0)) {
            stale.write("stale".getBytes("UTF-8")); // a page file left from an earlier run
        }
        final List<Intent> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("com.garnenor.homeloader.fileWritten"));
        Robolectric.buildIntentService(PageRetriever.class).create().get() // the platform's start, onto
                .onStartCommand(new Intent(app, PageRetriever.class), 0, 1); // the service's worker thread
        for (int i = 0; i < 500 && heard.size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(3, heard.size());
        File p1 = new File(app.getFilesDir(), "p1.html");
        assertEquals(p1.getPath(), heard.get(0).getStringExtra(ExtraKeys.newPathKey));
        assertEquals("one", new String(Files.readAllBytes(p1.toPath()), "UTF-8"));
        File p2 = new File(heard.get(1).getStringExtra(ExtraKeys.newPathKey));
        assertEquals("<b>two</b>", new String(Files.readAllBytes(p2.toPath()), "UTF-8"));
        assertTrue(heard.get(2).getBooleanExtra(ExtraKeys.isCompleteKey, false));
    }
}
