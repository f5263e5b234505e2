/*
 * Drives the signature upload that the home screen starts when the form viewer returns with a
 * Submit intent, and checks what it loads into its WebView, shows in its status line and offers as
 * dialogs. submit() must run first: it stores two pages in the session and SignatureManager,
 * delivers the intent, and sets the home, web, client and urls fields that every other helper
 * reads. pageCalls() plays the page's part by starting the page load and calling the script
 * bridge, while expire() plays the Timer's part by running the pending timeout. RecordingWebView
 * lists every load in order, so tests compare whole sequences of page reloads and injected
 * scripts.
 */
package com.garnenor.homeloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garnenor.homeloader.R;
import com.garnenor.homeloader.utils.PreferenceUtils;
import com.garnenor.signature.SignatureManager;
import com.garnenor.signature2.SignatureSession;
import com.garnenor.stubs.FormsServer;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The upload of the signed pages, its errors, timeouts and reset prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UploadTest.RecordingWebView.class)
public class UploadTest {

    /** Keeps every url the code asks a WebView to load, in order (Robolectric keeps the last only). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Each shadowed WebView has its own list, and submit() reaches it through Shadow.extract
         * on the uploader's WebView.
         */
        final List<String> urls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // A load issued straight from the Timer thread that expire() starts would fail the
            // test here instead of being recorded, so passing tests show that timeouts post their
            // reloads to the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) { // as the platform refuses it
                throw new IllegalStateException("WebView called on thread " + Thread.currentThread().getName());
            }
            // Recorded before delegating, so getLastLoadedUrl on the shadow still reports the same
            // last url.
            urls.add(url);
            super.loadUrl(url);
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Not final because resetPostsResetConnectionToTheResetLink points it at a live stub server
     * before calling submit(); every url that submit() stores and every expected url in the
     * asserts is built from it.
     */
    String forms = "https://127.0.0.1:8443/forms/";
    ZSHomeLoaderActivity home;
    WebView web;
    WebViewClient client;
    List<String> urls;

    /**
     * Stores two pages as the form viewer does (p1 with one stroke, p2 unsigned) and gives the home
     * screen the Submit intent the form viewer ends with.
     */
    void submit() {
        // The session is a singleton, so it is reset before any page is restored; otherwise
        // strokes and pages left by an earlier test would be uploaded too.
        SignatureSession.getInstance().resetInstance();
        SignatureSession s = SignatureSession.getInstance();
        Bundle b = new Bundle();
        b.putInt("page_count", 2);
        b.putStringArrayList("html_fileNames", new ArrayList<>(Arrays.asList("p1.html", "p2.html")));
        b.putString("authority_url", forms + "p1.html");
        b.putString("ProgressUpdateLink", forms + "progress");
        s.restoreState(b, app);
        SignatureManager store = new SignatureManager(app, true);
        // Each row is x, y, pressure, x speed and y speed, and the all -1 row closes the stroke,
        // which is where the '|' in every injected string comes from.
        float[][] samples = {{10, 20, 0.5f, 1, 2}, {30, 40, 0.75f, 3, 4}, {-1, -1, -1, -1, -1}};
        for (float[] p : samples) {
            s.addPoint(new PointF(p[0], p[1]));
            s.addPressure(p[2]);
            s.addVelocity(new PointF(p[3], p[4]));
        }
        // Canvas size and location turn into the width, height and GPS scripts the upload sends
        // for the page.
        s.setCanvasWidth(800);
        s.setCanvasHeight(300);
        s.setLocation("7.5,45.25");
        // p1 is stored with its one stroke; strokes are cleared before advancing, so p2 is stored
        // with none and is later sent as 'NA'.
        store.addPage(s.getCurrentFileName());
        s.clearStrokes();
        s.advancePage();
        store.addPage(s.getCurrentFileName());

        // Written before the activity is built, so the preference is already in place when setup()
        // creates the home screen.
        PreferenceUtils.put(app, "SetUpConfigured", true);
        ActivityController<ZSHomeLoaderActivity> c = Robolectric.buildActivity(ZSHomeLoaderActivity.class).setup();
        home = c.get();
        // Made visible first so the test can show that the Submit intent hides the help screen.
        home.findViewById(R.id.helpScreen).setVisibility(View.VISIBLE);
        // Delivered through newIntent with CLEAR_TOP, which returns to the existing home screen
        // the same way the form viewer does when it finishes.
        c.newIntent(new Intent().setClass(app, ZSHomeLoaderActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("Submit", true).putExtra("authority_url", s.getAuthorityUrl())
                .putExtra("page_count", s.getPageCount()));
        // These three come from the uploader that the Submit intent set up, so they are only valid
        // once newIntent has returned.
        web = home.signatureUploader.mWebView;
        client = shadowOf(web).getWebViewClient();
        urls = ((RecordingWebView) Shadow.extract(web)).urls;
    }

    @After
    public void stopTimeouts() {
        // Cancelling the uploader's Timer stops a timeout from firing into a later test; the null
        // checks cover a test that fails before submit() runs.
        if (home != null && home.signatureUploader != null) home.signatureUploader.mTimer.cancel();
    }

    String status() {
        return ((TextView) home.findViewById(R.id.chapserver_state)).getText().toString();
    }

    void idle() {
        // Runs the work the uploader has posted to the main thread, such as script loads and
        // dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's part: it starts loading, then its script calls garnenor.showSignaturePad. */
    void pageCalls(String page) throws Exception {
        client.onPageStarted(web, forms + page, null);
        // The page's script reaches the app through the interface registered under the name
        // "garnenor".
        Object bridge = shadowOf(web).getJavascriptInterface("garnenor");
        Method m = bridge.getClass().getMethod("showSignaturePad", String.class, int.class, int.class,
                int.class, int.class, String.class, String.class);
        // Page script sees the bridge's public methods; from target SDK 17 only annotated ones.
        assertTrue(app.getApplicationInfo().targetSdkVersion < 17 || m.isAnnotationPresent(JavascriptInterface.class));
        // Arguments are the field id, left, top, width and height of the pad, the page name and an
        // empty string; the width and height match the canvas stored in submit().
        m.invoke(bridge, "sig", 0, 0, 800, 300, page, "");
        idle();
    }

    /** The pending timeout expires on its Timer thread; the main thread then runs what it posted. */
    void expire(SignatureDataUploader up) throws InterruptedException {
        // A separate thread is used so that any WebView call the timeout makes directly trips
        // RecordingWebView's thread check; join waits for the task to finish, and idle() then runs
        // what it posted.
        Thread timer = new Thread(up.mTimTask);
        timer.start();
        timer.join();
        idle();
    }

    AlertDialog dialog(String message) {
        // Only the most recent dialog is checked, so a test that needs an earlier dialog has to
        // keep its own reference to it.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage());
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void submitUploadsEachSignedPageUntilTheSessionEndPage() throws Exception {
        submit();
        assertEquals(View.GONE, home.findViewById(R.id.helpScreen).getVisibility());
        assertEquals("Upload Started", status());
        pageCalls("p1.html");
        assertEquals("Uploading : 1/2", status());
        // The number after each string is its length: 'M10.00,20.00 L30.00,40.00 |' has 27
        // characters, '7.5,45.25' has 9, the speeds have 19 and the pressures 13. The post sends
        // their sum, 27 + 9 + 19 + 13 + 3 + 3 = 74. In the pressures, P marks the first sample of
        // a stroke and Q each later one.
        assertEquals(Arrays.asList(forms + "p1.html",
                "javascript:setSignatureCoordinatesFromDevice('M10.00,20.00 L30.00,40.00 |',27)",
                "javascript:setGPSCoordinatesFromDevice('7.5,45.25',9)",
                "javascript:setSignatureSpeedFromDevice('V1.0,2.0 V3.0,4.0 |',19)",
                "javascript:setSignaturePressureFromDevice('P0.50 Q0.75 |',13)",
                "javascript:setWebviewHeightFromDevice('300',3)",
                "javascript:setWebviewWidthFromDevice('800',3)",
                "javascript:postFormDataForDevice(74)"), urls);
        urls.clear();
        pageCalls("p2.html");
        assertEquals("Uploading : 2/2", status());
        // With no strokes, coordinates, speed and pressure are each 'NA', length 2, so p2's post
        // is 2 + 9 + 2 + 2 + 3 + 3 = 21; the location is still the one stored in submit().
        assertEquals("javascript:setSignatureCoordinatesFromDevice('NA',2)", urls.get(0));
        assertEquals("javascript:postFormDataForDevice(21)", urls.get(6));
        // The session end page ends the upload: the last page's timeout is stopped (cancel() is
        // false once stopped) and a network error there is no longer retried.
        urls.clear();
        // The reference is taken before the session end page starts, because that start is what
        // stops this task.
        PageTimeoutTask pending = home.signatureUploader.mTimTask;
        client.onPageStarted(web, forms + "user_is_finished.html", null);
        assertFalse(pending.cancel());
        client.onReceivedError(web, -2, "lost", forms + "user_is_finished.html");
        // One second is enough for any delayed reload after the error to run, and none happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, urls.size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void networkErrorShowsTheDialogOncePerUrlAndReloadsEachTime() throws Exception {
        submit();
        client.onPageStarted(web, forms + "p1.html", null);
        for (int i = 0; i < 2; i++) {
            // Code -2 is WebViewClient.ERROR_HOST_LOOKUP; each error reloads the same url within
            // 100 ms, and the page start that follows lets the next error be handled.
            client.onReceivedError(web, -2, "lost", forms + "p1.html");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            client.onPageStarted(web, forms + "p1.html", null);
            idle();
        }
        // The first entry is the load that submit() triggered, followed by one reload for each of
        // the two errors.
        assertEquals(Arrays.asList(forms + "p1.html", forms + "p1.html", forms + "p1.html"), urls);
        AlertDialog error = dialog("Network Error ! Please Check Your Network Connection.");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // A security error reloads without a dialog; the next page start closes it (message 9).
        client.onReceivedError(web, -11, "ssl", forms + "p2.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(forms + "p2.html", urls.get(3));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        client.onPageStarted(web, forms + "p2.html", null);
        idle();
        assertFalse(error.isShowing());
    }

    @Test
    public void errorLinksStepBackAndRepeatedOnesOfferResetWhoseNoRestarts() throws Exception {
        submit();
        pageCalls("p1.html");
        pageCalls("p2.html");
        urls.clear();
        // Error.html is taken over rather than loaded, and it reloads the current page, p2.
        assertTrue(client.shouldOverrideUrlLoading(web, forms + "Error.html"));
        assertEquals(Arrays.asList(forms + "p2.html"), urls);
        pageCalls("p2.html");
        assertEquals("Uploading : 2/2", status());
        urls.clear();
        // EError.html steps back one page, from p2 to p1.
        client.shouldOverrideUrlLoading(web, forms + "EError.html");
        assertEquals(Arrays.asList(forms + "p1.html"), urls);
        for (int i = 0; i < 5; i++) {
            pageCalls("p1.html");
            assertEquals("Uploading : 1/2", status());
            client.shouldOverrideUrlLoading(web, forms + "Error.html");
        }
        // After the fifth repeat on p1, the reset prompt is up.
        idle();
        AlertDialog reset = dialog("Connection is very weak ! Do you wish to reset?");
        urls.clear();
        // The neutral button declines the reset and restarts the upload from p1.
        reset.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(reset.isShowing());
        assertEquals(Arrays.asList(forms + "p1.html"), urls);
    }

    @Test
    public void pageAndDataPostTimeoutsReloadUntilTheyOfferReset() throws Exception {
        submit();
        SignatureDataUploader up = home.signatureUploader;
        client.onPageStarted(web, forms + "p1.html", null);
        expire(up); // the page load timeout (60 s): weighs 1
        pageCalls("p1.html");
        urls.clear();
        expire(up); // the data post timeout (180 s): weighs 3
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        client.onPageStarted(web, forms + "p1.html", null);
        expire(up); // 5 in all: fatal
        dialog("Connection is very weak ! Do you wish to reset?");
        // The data post timeout and the final timeout each reloaded p1, which is the two loads
        // left after the list was cleared.
        assertEquals(Arrays.asList(forms + "p1.html", forms + "p1.html"), urls);
        // A page missing from SignatureFile.xml still posts the form, with 0.
        urls.clear();
        pageCalls("p3.html");
        // Only the post is loaded, with length 0; none of the coordinate, GPS or size scripts are
        // sent.
        assertEquals(Arrays.asList("javascript:postFormDataForDevice(0)"), urls);
    }

    @Test
    public void resetPostsResetConnectionToTheResetLink() throws Exception {
        try (FormsServer server = new FormsServer()) {
            forms = server.url("forms/");
            submit();
            // Message 12 brings up the reset prompt directly, without building up timeouts first.
            home.uiHandler.sendEmptyMessage(12);
            idle();
            dialog("Connection is very weak ! Do you wish to reset?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            // The POST arrives from another thread, so the list is polled every 50 ms for up to 20
            // seconds.
            for (long end = System.currentTimeMillis() + 20000; server.received.isEmpty()
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            // The request goes to ResetConnection under the forms path, with the body
            // ResetConnection.
            assertEquals(Arrays.asList("POST /forms/ResetConnection ResetConnection"), server.received);
        }
    }
}
