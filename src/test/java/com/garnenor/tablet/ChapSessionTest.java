package com.garnenor.tablet;

import static com.garnenor.stubs.PcAgent.request;
import static com.garnenor.stubs.PcAgent.tag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import com.garnenor.homeloader.R;
import com.garnenor.homeloader.app.ZSHomeLoaderActivity;
import com.garnenor.homeloader.status.ConnectionStatus;
import com.garnenor.homeloader.utils.PreferenceUtils;
import com.garnenor.pcdetect.ResetObserver;
import com.garnenor.progress.HtmlPageDownload;
import com.garnenor.stubs.PcAgent;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

/** The CHAP server on TCP 50050 driven by the PC agent, RESET included. */
@RunWith(RobolectricTestRunner.class)
public class ChapSessionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ChapService> controller;
    private ChapService chap;

    @Before
    public void setUp() {
        // the platform's part: a device id, a battery state and the delivery of binds
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 77));
        controller = Robolectric.buildService(ChapService.class).create();
        chap = controller.get();
        bind(ChapService.class, chap.onBind(null));
    }

    @After
    public void tearDown() throws InterruptedException {
        Thread server = chap.serverThread;
        controller.destroy();
        if (server != null) {
            server.join(5000);
            assertFalse(server.isAlive());
        }
    }

    private void bind(Class<? extends Service> service, IBinder binder) {
        Intent intent = new Intent().setClassName("com.garnenor.homeloader", service.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, service), binder);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The set-up home screen gets Wi-Fi CONNECTED, which ends in the server on 50050. */
    private ZSHomeLoaderActivity homeOnWifi() {
        PreferenceUtils.put(app, "SetUpConfigured", true);
        ZSHomeLoaderActivity home = Robolectric.buildActivity(ZSHomeLoaderActivity.class).setup().get();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        idle();
        return home;
    }

    @Test
    public void wifiConnectedStartsServerAndAgentConfiguresDevice() throws Exception {
        String[] handedOn = new String[1];
        bind(HtmlPageDownload.class, new DownloadHtmlPagesStub() {
            @Override
            public boolean downloadHtmlPages(boolean help, boolean[] noScroll, String url,
                    int count, int idleMinutes, String[] pages, String progressUrl) {
                handedOn[0] = help + " " + Arrays.toString(noScroll) + " " + url + " " + count + " "
                        + idleMinutes + " " + Arrays.toString(pages) + " " + progressUrl;
                return false;
            }
        });
        ZSHomeLoaderActivity home = homeOnWifi();
        assertEquals(ConnectionStatus.connectedText.toString(),
                ((TextView) home.findViewById(R.id.chapserver_state)).getText().toString());

        try (PcAgent agent = new PcAgent().set("noScrolling", "A,T,F").connect()) {
            assertTrue(agent.login());
            assertEquals("Success", tag(agent.send(agent.setConfig()), "Status"));
            String config = agent.send(request("GetConfig", ""));
            assertEquals("a1b2c3", tag(config, "SerialNum"));
            assertEquals("77%", tag(config, "Battery"));
            assertTrue(tag(config, "DeviceName").endsWith("a1b2c3&lt;UID&gt;"));
            assertEquals(app.getResources().getDisplayMetrics().widthPixels + "x"
                    + app.getResources().getDisplayMetrics().heightPixels,
                    tag(config, "DisplayWidth") + "x" + tag(config, "DisplayHeight"));
            assertEquals("NONE", tag(config, "CurrentUrl"));
            assertEquals("https://127.0.0.1:8443/form_0.html", tag(config, "SNError"));
        }
        idle();
        assertEquals("false [true, false] https://127.0.0.1:8443/form_0.html 2 5 "
                + "[https://127.0.0.1:8443/form_0.html, https://127.0.0.1:8443/form_1.html] "
                + "https://127.0.0.1:8443/Progress", handedOn[0]);
    }

    @Test
    public void wrongChapResponseOrNoLoginClosesSessionAndServerStaysUp() throws Exception {
        ChapServiceStartupStub.asInterface(chap.onBind(null)).registerDevice("50%", "id", "name");
        try (PcAgent agent = new PcAgent().set("deviceSecret", "not-the-secret").connect()) {
            assertThrows(IOException.class, agent::login);
        }
        try (PcAgent agent = new PcAgent().connect()) {
            assertThrows(IOException.class, () -> agent.send(request("GetConfig", "")));
        }
        try (Socket gone = new Socket("127.0.0.1", 50050)) { // ends in the middle of a request
            gone.setSoTimeout(5000);
            gone.getOutputStream().write(request("GetConfig", "").replace("</Request>", "").getBytes());
            gone.shutdownOutput();
            assertEquals(-1, gone.getInputStream().read()); // the device closes its end too
        }
        try (PcAgent agent = new PcAgent().connect()) {
            assertTrue(agent.login());
        }
    }

    @Test
    public void answerLongerThanFourKilobytesIsSentWhole() throws Exception {
        bind(HtmlPageDownload.class, new DownloadHtmlPagesStub() {
            @Override
            public boolean downloadHtmlPages(boolean help, boolean[] noScroll, String url,
                    int count, int idleMinutes, String[] pages, String progressUrl) {
                return false;
            }
        });
        ChapServiceStartupStub.asInterface(chap.onBind(null)).registerDevice("50%", "id", "name");
        String url = "https://127.0.0.1:8443/form_0.html?ticket=" + "0123456789".repeat(420);
        try (PcAgent agent = new PcAgent().set("url", url).connect()) {
            assertTrue(agent.login());
            assertEquals("Success", tag(agent.send(agent.setConfig()), "Status"));
            assertEquals(url, tag(agent.send(request("GetConfig", "")), "SNError"));
        }
    }

    @Test
    public void portStillInUseIsTriedAgainAtTheNextRegistration() throws Exception {
        IChapServiceStartup startup = ChapServiceStartupStub.asInterface(chap.onBind(null));
        try (ServerSocket busy = new ServerSocket(50050)) {
            startup.registerDevice("50%", "id", "name");
        }
        startup.registerDevice("50%", "id", "name");
        try (PcAgent agent = new PcAgent().connect()) {
            assertTrue(agent.login());
        }
    }

    @Test
    public void resetAnswersDoneAndRestartsHome() throws Exception {
        bind(ResetObserver.class, Robolectric.setupService(ResetObserver.class).onBind(null));
        homeOnWifi();
        File page = new File(app.getFilesDir(), "form_0.html");
        assertTrue(page.createNewFile());
        Thread server = chap.serverThread;
        try (PcAgent agent = new PcAgent().connect()) {
            assertTrue(agent.login());
            assertEquals("<RESET>DONE<RESET>", agent.send(request("Query", "<Query>RESET</Query>")));
        }
        server.join(5000);
        idle();

        assertFalse(page.exists());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(ZSHomeLoaderActivity.class.getName(), shadowOf(shadowOf(alarms)
                .getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        try (PcAgent agent = new PcAgent().connect()) {
            assertTrue(agent.login());
        }
    }
}
