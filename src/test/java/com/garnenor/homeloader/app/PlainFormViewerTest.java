/*
 * Tests the plain form viewer, which loads a form URL in a WebView with a JavaScript bridge;
 * "demo" and an empty URL both load the bundled asset page. The tests cover arrow scrolling,
 * swapping the button column's side, enabling next at the page end, posting the form through a
 * javascript: URL and moving to page 2, and the offline toasts. They also cover the idle timeout,
 * fired by running SessionTimerTask on the test thread, and the reporting of each finished page's
 * URL through a bound DisplayUrlService into GetConfigHandler's static fields. Connectivity is
 * switched off through the ConnectivityManager shadow.
 */
package com.garnenor.homeloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.garnenor.homeloader.R;
import com.garnenor.tablet.DisplayUrlService;
import com.garnenor.tablet.chap.GetConfigHandler;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlainFormViewerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds, resumes and shows the viewer for a two-page form, then idles the looper so the first
     * page's load has been issued before the test checks the URL.
     */
    private ZSFormViewActivity open(String url) {
        Intent intent = new Intent(app, ZSFormViewActivity.class).putExtra("form_url", url)
                .putExtra("page_count", 2).putExtra("max_idle_time", 600); // minutes: its real Timer never fires during the run
        ZSFormViewActivity viewer = Robolectric.buildActivity(ZSFormViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    private static String lastUrl(ZSFormViewActivity viewer) {
        return shadowOf(viewer.webView).getLastLoadedUrl();
    }

    /**
     * Compares images by the resource id each drawable was created from, so icon swaps can be
     * asserted.
     */
    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * With no active network info, the viewer sees no connection; the tests call this after
     * open(), once the first page has loaded.
     */
    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** What the Timer thread does when the idle period passes. */
    private static void idleTimeElapses(ZSFormViewActivity viewer) {
        // After the run, idles the looper so what the task posted to the main thread runs too.
        new SessionTimerTask(viewer.idleTimer).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensDemoWithBridgeScrollsAndSwapsColumnSide() {
        ZSFormViewActivity viewer = open("demo");
        assertEquals("file:///android_asset/Htmlhipaaimage_1.html", lastUrl(viewer));
        // The bridge object is registered on the WebView under its bridge name.
        assertNotNull(shadowOf(viewer.webView).getJavascriptInterface("garnenor"));

        // Each arrow click scrolls the WebView by 10 pixels, and up brings it back to 0.
        viewer.findViewById(R.id.down).performClick();
        assertEquals(10, viewer.webView.getScrollY());
        viewer.findViewById(R.id.up).performClick();
        assertEquals(0, viewer.webView.getScrollY());

        // Each toggle flips the button column to the other side of the form and swaps the toggle's
        // icon; the idle lets the new layout run before positions are compared.
        viewer.leftRightToggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.scrollLayout.getLeft() > viewer.formLayout.getLeft());
        assertEquals(R.drawable.right_selected, image(viewer.leftRightToggle));
        viewer.leftRightToggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.scrollLayout.getLeft() < viewer.formLayout.getLeft());
        assertEquals(R.drawable.left_selected, image(viewer.leftRightToggle));
    }

    @Test
    public void recreatedViewerShowsItsPageAgain() {
        ActivityController<ZSFormViewActivity> controller = Robolectric.buildActivity(ZSFormViewActivity.class,
                new Intent(app, ZSFormViewActivity.class).putExtra("form_url", "demo")).setup();
        controller.recreate(); // a rotation
        // After the activity is rebuilt, the new instance loads the same asset page.
        assertEquals("file:///android_asset/Htmlhipaaimage_1.html", lastUrl(controller.get()));
        controller.pause().stop().destroy();
    }

    @Test
    public void nextEnabledAtPageEndPostsFormAndMovesOnWhenOnline() {
        // An empty URL loads the same bundled page as demo.
        ZSFormViewActivity viewer = open("");
        assertEquals("file:///android_asset/Htmlhipaaimage_1.html", lastUrl(viewer));
        assertFalse(viewer.nextButton.isEnabled());
        assertEquals(R.drawable.next_disabled, image(viewer.nextButton));

        // The scroll alone, with no click, enables next and switches the button to its enabled
        // icon.
        viewer.webView.scrollTo(0, 400); // the reader reaches the end of the page
        assertTrue(viewer.nextButton.isEnabled());
        assertEquals(R.drawable.next_nform_main1, image(viewer.nextButton));

        // Next posts the form through the javascript: URL and moves to page 2. Since that is the
        // last of two pages, the button now shows the disabled submit icon.
        viewer.nextButton.performClick();
        assertEquals("javascript:postFormDataForAndroid()", lastUrl(viewer));
        assertEquals(2, viewer.currentPage);
        assertFalse(viewer.nextButton.isEnabled()); // until the end of the next page
        assertEquals(R.drawable.submit_disabled_main, image(viewer.nextButton));
    }

    @Test
    public void nextOfflineToastsAndStays() {
        ZSFormViewActivity viewer = open("demo");
        offline();
        viewer.nextButton.performClick();
        // Offline, next only shows a toast: the page number and the loaded URL stay as they were,
        // so no post is made.
        assertEquals("Connection is lost. Kindly connect!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, viewer.currentPage);
        assertEquals("file:///android_asset/Htmlhipaaimage_1.html", lastUrl(viewer));
    }

    @Test
    public void idleTimeoutPostsFormOnlineAndWaitsAgainOffline() {
        ZSFormViewActivity viewer = open("demo");
        idleTimeElapses(viewer);
        // Online, the timeout does what next does: it posts the form and moves to page 2.
        assertEquals("javascript:postFormDataForAndroid()", lastUrl(viewer));
        assertEquals(2, viewer.currentPage);

        // User activity restarts the wait before the network goes away.
        viewer.idleTimer.onUserActivity(viewer);
        offline();
        idleTimeElapses(viewer);
        // This toast spells Connect with a capital C, unlike the one next shows; each assertion
        // matches its own text exactly.
        assertEquals("Connection is lost. Kindly Connect!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, viewer.currentPage);
        idleTimeElapses(viewer); // it waited again: the next idle period times out too
        // Two toasts in all: one per offline timeout and none from the online one.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /** Each page the viewer finishes reaches DisplayUrlService, which GetConfig reads. */
    @Test
    public void finishedPagesReachDisplayUrlServiceUntilDestroyed() throws Exception {
        // bindService for this intent will connect to the binder of a real DisplayUrlService, set
        // up through Robolectric.
        Intent bind = new Intent().setClassName(app, DisplayUrlService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, DisplayUrlService.class),
                Robolectric.setupService(DisplayUrlService.class).onBind(bind));
        // A real file for page 0; the second URL only changes the file name and is never loaded,
        // because the callbacks below are called directly.
        String page = "file://" + Files.write(new File(app.getFilesDir(), "form_0.html").toPath(),
                "<html></html>".getBytes("UTF-8"));
        ActivityController<ZSFormViewActivity> controller = Robolectric.buildActivity(ZSFormViewActivity.class,
                new Intent(app, ZSFormViewActivity.class).putExtra("form_url", page).putExtra("page_count", 2)
                        .putExtra("max_idle_time", 600)).setup();
        ZSFormViewActivity viewer = controller.get();
        WebViewClient client = shadowOf(viewer.webView).getWebViewClient();
        try {
            for (String shown : new String[] {page, page.replace("form_0", "form_1")}) {
                client.onPageStarted(viewer.webView, shown, null); // the WebView's part
                client.onPageFinished(viewer.webView, shown);
                shadowOf(Looper.getMainLooper()).idle();
                // After each finished page and an idle, GetConfigHandler holds that page's URL.
                assertEquals(shown, GetConfigHandler.currentUrl);
            }
            // Destroying the viewer leaves no bound service connection.
            controller.destroy();
            assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        } finally {
            // Static fields outlive the test, so they are reset here even when an assertion has
            // failed.
            GetConfigHandler.currentUrl = "NONE";
            GetConfigHandler.snError = "NONE";
        }
    }
}
