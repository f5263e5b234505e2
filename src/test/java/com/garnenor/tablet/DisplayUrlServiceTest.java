package com.garnenor.tablet;

import static com.garnenor.stubs.PcAgent.tag;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.garnenor.tablet.chap.GetConfigHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bound IDisplayUrlUpdater sets what GetConfig reports. */
@RunWith(RobolectricTestRunner.class)
public class DisplayUrlServiceTest {

    @After
    public void tearDown() {
        GetConfigHandler.currentUrl = "NONE";
        GetConfigHandler.snError = "NONE";
    }

    @Test
    public void updateDisplayingUrlSetsCurrentUrlAndSnErrorOfGetConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName("com.garnenor.homeloader", DisplayUrlService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, DisplayUrlService.class),
                Robolectric.setupService(DisplayUrlService.class).onBind(intent));
        IDisplayUrlUpdater[] updater = new IDisplayUrlUpdater[1];
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                updater[0] = UpdateUrlStub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.setupService(ChapService.class); // GetConfig reads the display through it
        GetConfigHandler.deviceName = "tablet"; // as registerDevice leaves it
        GetConfigHandler.snError = "https://127.0.0.1/form_0.html"; // as SetConfig leaves it

        updater[0].updateDisplayingUrl("https://127.0.0.1/form_0.html", true);
        String config = new GetConfigHandler(app, "").buildResponse();
        assertEquals("https://127.0.0.1/form_0.html", tag(config, "CurrentUrl"));
        assertEquals("NONE", tag(config, "SNError"));

        updater[0].updateDisplayingUrl("https://127.0.0.1/form_1.html", false);
        config = new GetConfigHandler(app, "").buildResponse();
        assertEquals("https://127.0.0.1/form_1.html", tag(config, "CurrentUrl"));
        assertEquals("Error: https://127.0.0.1/form_1.html", tag(config, "SNError"));
    }
}
