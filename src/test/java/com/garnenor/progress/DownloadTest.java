/*
 * Tests the page download that SetConfig triggers: PcAgent builds the agent's XML,
 * SetConfigHandler parses it and binds HtmlPageDownload, and the pages are fetched from a stub
 * HTTPS server into the app's files directory. setUp must register the binders before the home
 * screen is built, so that bind requests reach the real download service and a ChapService stub. A
 * receiver registered after the home screen's own receiver turns each progress broadcast into a
 * string, so a test can assert the whole sequence of states together with the status text and the
 * loading view. Tests then wait on that list and inspect the server's request log, the stored
 * files, dialogs and the started activity.
 */
package com.garnenor.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garnenor.homeloader.R;
import com.garnenor.homeloader.app.ZSFormViewActivity_Alternate;
import com.garnenor.homeloader.app.ZSHomeLoaderActivity;
import com.garnenor.homeloader.utils.PreferenceUtils;
import com.garnenor.signature2.SignatureSession;
import com.garnenor.stubs.FormsServer;
import com.garnenor.stubs.PcAgent;
import com.garnenor.tablet.ChapService;
import com.garnenor.tablet.ChapServiceStartupStub;
import com.garnenor.tablet.chap.SetConfigHandler;
import com.garnenor.webPages.PageException;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** SetConfig's download of the pages over HTTPS and what the home screen shows. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each entry is the download_state, followed by the status text for state 4 and by " loading"
     * while the progress view is shown.
     */
    private final List<String> states = new ArrayList<>();
    private FormsServer forms;
    private HtmlPageDownload download;
    private ZSHomeLoaderActivity home;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, closed in tearDown, so its page table and request log
        // start out empty.
        forms = new FormsServer();
        // the platform's part: battery state and the delivery of binds
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50));
        download = Robolectric.setupService(HtmlPageDownload.class);
        bind(HtmlPageDownload.class, download.onBind(null));
        // The stub's registerDevice returns 0 without doing anything else, so the test needs no
        // real device registration.
        bind(ChapService.class, new ChapServiceStartupStub() {
            @Override
            public int registerDevice(String battery, String serialNo, String deviceName) {
                return 0;
            }
        });
        PreferenceUtils.put(app, "SetUpConfigured", true);
        home = Robolectric.buildActivity(ZSHomeLoaderActivity.class).setup().get();
        // registered after the home screen's receiver, so it sees what the home screen made of it
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra("download_state", 0);
                View loading = (View) home.findViewById(R.id.load_progress).getParent();
                // For example, the first page of two gives "4 Downloading : 1/2 loading".
                states.add(state + (state == 4 ? " " + ((TextView) home.findViewById(
                        R.id.chapserver_state)).getText() : "")
                        + (loading.getVisibility() == View.VISIBLE ? " loading" : ""));
            }
        }, new IntentFilter("com.garnenor.homeloader.app.notifyDownloadProgress"));
    }

    @After
    public void tearDown() {
        forms.close();
        SignatureSession.getInstance().resetInstance();
    }

    private void bind(Class<? extends Service> service, IBinder binder) {
        // The intent names the package and class explicitly, and a bindService call with an equal
        // intent is handed this binder.
        Intent intent = new Intent().setClassName("com.garnenor.homeloader", service.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, service), binder);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to about 10 seconds, idling the main looper each round so broadcasts posted
        // from the download thread are delivered.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** What ChapSession does with the agent's SetConfig: the handler binds HtmlPageDownload. */
    private void setConfig(int pages, boolean showHelp) {
        // The pages value is the first page's url followed by the page count; the download tests
        // expect form_1.html to come after form_0.html.
        String xml = new PcAgent().set("url", forms.url("form_0.html"))
                .set("progressUrl", forms.url("Progress")).set("maxPages", "" + pages)
                .set("showHelp", "" + showHelp).set("pages", forms.url("form_0.html") + " " + pages)
                .setConfig();
        assertTrue(new SetConfigHandler(app, xml).parseRequest());
        // Runs the binding and broadcasts that parseRequest posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsPagesOverHttpsAndOpensFormViewer() throws Exception {
        forms.page("form_0.html", "<html><body>one</body>\n</html>")
                .page("form_1.html", "<html><body>two</body>\n</html>\n");
        setConfig(2, false);
        waitFor(() -> states.contains("1"));

        // State 3 starts the download, state 4 reports each page, and state 1 ends it with the
        // progress view hidden.
        assertEquals(Arrays.asList("3 loading", "4 Downloading : 1/2 loading",
                "4 Downloading : 2/2 loading", "1"), states);
        assertEquals(Arrays.asList("GET /form_0.html", "GET /form_1.html"), forms.received);
        // The second page is stored byte for byte, including its trailing newline.
        assertEquals("<html><body>two</body>\n</html>\n",
                new String(Files.readAllBytes(new File(app.getFilesDir(), "form_1.html").toPath())));
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(ZSFormViewActivity_Alternate.class.getName(), viewer.getComponent().getClassName());
        Bundle data = viewer.getBundleExtra("DownloadedData");
        assertEquals(Arrays.asList("form_0.html", "form_1.html"), data.getStringArrayList("html_fileNames"));
        assertEquals(2, data.getInt("page_count"));
        // The viewer opens the first page from local storage, not from the server.
        assertEquals("file://" + app.getFilesDir() + "/form_0.html", data.getString("form_url"));
        assertEquals(forms.url("Progress"), data.getString("ProgressUpdateLink"));
    }

    @Test
    public void failedPageShowsErrorAndRestartCancelsAndDeletesFiles() throws Exception {
        // The page is cut off with no closing tags, so its download fails.
        forms.page("form_0.html", "<html><body>cut off");
        setConfig(1, false);
        waitFor(() -> states.contains("2 loading"));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertTrue(shadowOf(error).getMessage().toString().startsWith("Cannot download documents"));
        // the task retries the page; each malformed answer counts towards the failure limit
        boolean[] limitReached = {false};
        // The latch keeps a true result once it is seen, because waitFor checks the condition
        // again after its loop and the limit check might not return true a second time.
        waitFor(() -> limitReached[0] |= download.downloader.checkFailureLimit());
        forms.close(); // the retries now fail to connect

        // The partial file is still present before the restart, so the deletion below is shown to
        // come from the restart.
        assertTrue(new File(app.getFilesDir(), "form_0.html").exists());
        // The restart broadcast stops the download service, reports state 5, deletes the page file
        // and opens no viewer.
        app.sendBroadcast(new Intent("com.garnenor.homeloader.app.restartGarnenorHomeloader"));
        waitFor(() -> shadowOf(download).isStoppedBySelf());
        assertTrue(states.contains("5"));
        assertFalse(new File(app.getFilesDir(), "form_0.html").exists());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void pageAndPostToAHostTheCertificateDoesNotNameAreRefused() throws Exception {
        try (FormsServer other = new FormsServer(InetAddress.getByName("127.0.0.2"), 0,
                "stubs/forms-server.p12", "stubpass")) {
            other.page("form_0.html", "<html><body>one</body></html>");
            // The reset url decides where sendRequest posts, so it is pointed at this server as
            // well.
            SignatureSession.getInstance().setResetUrl(other.url("Progress"));
            PageDownloader downloader = new PageDownloader();
            assertThrows(PageException.class, () -> downloader.downloadPage(app, other.url("form_0.html")));
            assertThrows(PageException.class, () -> downloader.sendRequest(app, "", 3));
            // The server received no HTTP request at all, so both calls are refused before
            // anything is sent.
            assertTrue(other.received.isEmpty());
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-mdpi")
    public void showHelpEndsInHelpViewWhoseOkOpensFormViewer() throws Exception {
        forms.page("form_0.html", "<html><body>one</body></html>");
        setConfig(1, true);
        waitFor(() -> states.contains("1"));

        assertEquals(View.VISIBLE, home.findViewById(R.id.helpScreen).getVisibility());
        assertEquals("file:///android_asset/HelpPage1280.html",
                shadowOf((WebView) home.findViewById(R.id.helpScreenWebView)).getLastLoadedUrl());
        // The viewer is held back until OK is pressed in the help view.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.okHelp).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.helpScreen).getVisibility());
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(ZSFormViewActivity_Alternate.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives show_help as true.
        assertTrue(viewer.getBundleExtra("DownloadedData").getBoolean("show_help"));
    }
}
