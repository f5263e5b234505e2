/*
 * Drives the alternate form viewer activity under Robolectric through a two-page downloaded form:
 * it sends finger and stylus touches to the signature sketch view, clicks the navigation buttons,
 * and checks the shared signature session, the signature store and the intent that leads home.
 * PageEngine supplies the page content height that the viewer sizes its signing area from. setUp
 * clears static state that outlives a test and makes AsyncTasks run inline. Every test calls
 * start(), which builds the activity that tearDown later destroys. Time moves only when a helper
 * idles the paused main looper, and idle-timer ticks are fired by hand with SessionTimerTask.
 */
package com.garnenor.homeloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garnenor.dialog.ErrorHandlerFragment;
import com.garnenor.homeloader.R;
import com.garnenor.homeloader.utils.PreferenceUtils;
import com.garnenor.signature.SignatureStore;
import com.garnenor.signature2.SignatureSession;
import com.garnenor.stubs.FormsServer;
import com.garnenor.webPages.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

/** Signing the forms, and the idle timeout while signing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi", shadows = FormViewerTest.PageEngine.class)
public class FormViewerTest {

    /** The WebView engine's part ShadowWebView lacks: the loaded page's content height, at scale 1. */
    @Implements(WebView.class)
    public static class PageEngine extends ShadowWebView {
        /**
         * Static because Robolectric creates the shadow itself. loaded() sets it before idling, so
         * the layout that runs then sees the height of the page just loaded rather than the
         * previous page's.
         */
        static int contentHeight;

        /**
         * Replaces ShadowWebView's own result with the height the test last set.
         */
        @Implementation
        protected int getContentHeight() {
            return contentHeight;
        }

        @Implementation
        protected float getScale() {
            return 1f;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A second store instance over the app storage the viewer saves to; start() initialises it,
     * and the tests read saved pages and flags through it.
     */
    private final SignatureStore store = new SignatureStore();
    /**
     * Set by start(), which every test calls first. tearDown uses it without a check, so any new
     * test must call start() too.
     */
    private ActivityController<ZSFormViewActivity_Alternate> controller;
    private ZSFormViewActivity_Alternate viewer;

    @Before
    public void setUp() {
        // The session is a process-wide singleton; without this reset, points and strokes from an
        // earlier test would add to the counts asserted here.
        SignatureSession.getInstance().resetInstance();
        // A static flag that an undo sets; if an earlier test left it true, the viewer would start
        // with its input locked.
        ZSFormViewActivity_Alternate.inputLocked = false;
        // Runs each AsyncTask's work inline on the calling thread, so work the viewer starts in
        // the background is done by the time a helper idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** onDestroy cancels the viewer's idle timer, so no tick reaches a later test. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Starts the viewer with the bundle the download ends with; page 1 loads. */
    private void start(String progressLink, int contentHeight) throws Exception {
        // The same list names the files written below and goes into the bundle; putStringArrayList
        // needs an ArrayList, hence the copy from Arrays.asList.
        ArrayList<String> names = new ArrayList<>(Arrays.asList("page1.html", "page2.html"));
        for (String name : names) {
            // Written through FileUtils so that the path loaded() rebuilds with
            // FileUtils.getFilePath matches the URL the viewer loads.
            FileUtils.writeFile(app, name, "<html><body>" + name + "</body></html>");
        }
        Bundle data = new Bundle();
        data.putInt("page_count", 2);
        data.putStringArrayList("html_fileNames", names);
        // One flag per page, both false, as a new boolean array starts out.
        data.putBooleanArray("no_scroll", new boolean[2]);
        data.putString("authority_url", "https://127.0.0.1/forms/Authority.html");
        data.putString("ProgressUpdateLink", progressLink);
        // The tests never wait out this period; they run a SessionTimerTask by hand instead.
        data.putInt("max_idle_time", 1);
        Intent intent = new Intent(app, ZSFormViewActivity_Alternate.class).putExtra("DownloadedData", data);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist before the load callbacks below.
        controller = Robolectric.buildActivity(ZSFormViewActivity_Alternate.class, intent).setup();
        viewer = controller.get();
        // The engine's part: each page asked for loads and reports its progress up to 100.
        shadowOf(viewer.webView).performSuccessfulPageLoadClientCallbacks();
        loaded("page1.html", contentHeight);
        store.init(app, false);
    }

    private void loaded(String page, int contentHeight) {
        PageEngine.contentHeight = contentHeight;
        idle(2000);
        assertEquals(Uri.fromFile(new File(FileUtils.getFilePath(app, page))).toString(),
                shadowOf(viewer.webView).getLastLoadedUrl());
    }

    /**
     * Clicks a navigation button and then waits, as loaded() does, for the page it leads to, using
     * that page's content height.
     */
    private void go(int button, String page, int contentHeight) {
        viewer.findViewById(button).performClick();
        loaded(page, contentHeight);
    }

    /**
     * Half a second of looper time lets work posted by the click run before the test asserts.
     */
    private void click(int id) {
        viewer.findViewById(id).performClick();
        idle(500);
    }

    /**
     * Moves the paused main looper's clock forward and runs each task that falls due in that span,
     * delayed ones included.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger stroke: down at the first point, a move batching the rest, up. */
    private void stroke(float... xy) {
        // Coordinates come in x,y pairs, and at least two pairs are needed. The first pair is the
        // down and the second is the move's own sample. Each later pair is added with addBatch,
        // which turns the sample before it into history. The up is sent back at the first pair.
        // For example, stroke(100,100,150,120,200,140,210,150) gives one down and three move
        // samples: the four points each stroke adds to the session in these tests.
        long t = SystemClock.uptimeMillis();
        viewer.sketchView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        MotionEvent move = MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, xy[2], xy[3], 0);
        for (int i = 4; i < xy.length; i += 2) {
            // Batched times t+14, t+16 and so on come after the move's own t+10 and rise with i.
            move.addBatch(t + 10 + i, xy[i], xy[i + 1], 1f, 1f, 0);
        }
        viewer.sketchView.dispatchTouchEvent(move);
        viewer.sketchView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, xy[0], xy[1], 0));
    }

    /**
     * The fragment under the "dialog" tag, or null once none is attached; the submit checks expect
     * both.
     */
    private Fragment dialog() {
        return viewer.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** A stylus event at (x, y), with a resting palm as a second pointer when palm is given. */
    private void pen(int action, float x, float y, float... palm) {
        // One pointer for a plain stylus event, or two when palm holds an x,y pair. Pointer 0 is
        // the stylus at (x, y), and pointer 1 is a finger at the palm point.
        int n = palm.length == 0 ? 1 : 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = i == 0 ? MotionEvent.TOOL_TYPE_STYLUS : MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = i == 0 ? x : palm[0];
            at[i].y = i == 0 ? y : palm[1];
        }
        long t = SystemClock.uptimeMillis();
        // obtain takes the first sample from the arrays here, so the arrays can be changed
        // afterwards for the batched sample.
        MotionEvent event = MotionEvent.obtain(t, t, action, n, ids, at, 0, 0, 1f, 1f, 0, 0, 0, 0);
        // With a palm, both pointers get a second sample 10 pixels to the right: pen(ACTION_MOVE,
        // 610, 410, 900, 500) ends at (620, 410) and (910, 500), with the first sample in history.
        if (n == 2) {                                  // the current sample becomes history
            at[0].x += 10;
            at[1].x += 10;
            event.addBatch(t + 5, at, 0);
        }
        viewer.sketchView.dispatchTouchEvent(event);
    }

    /**
     * Counts only SketchView children that sit directly in formLayout; the reload check uses it to
     * show that laying the page out again leaves a single signing area.
     */
    private int signatureAreas() {
        int areas = 0;
        for (int i = 0; i < viewer.formLayout.getChildCount(); i++) {
            areas += viewer.formLayout.getChildAt(i) instanceof SketchView ? 1 : 0;
        }
        return areas;
    }

    @Test
    public void cancelledStrokeEndsStylusKeepsToItsPointerRelayoutKeepsOneArea() throws Exception {
        start("https://127.0.0.1:1/forms/Progress", 600);
        SignatureSession session = SignatureSession.getInstance();
        long t = SystemClock.uptimeMillis();
        // A finger stroke of three samples (a down at (100,100) and a move that batches two more)
        // that ends in a cancel instead of an up.
        viewer.sketchView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        MotionEvent move = MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 120, 0);
        move.addBatch(t + 20, 200, 140, 1f, 1f, 0);
        viewer.sketchView.dispatchTouchEvent(move);
        // The scroll view takes the drag over, so the stroke ends with a cancel.
        viewer.sketchView.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_CANCEL, 200, 140, 0));
        // The cancel ends drawing just as an up would.
        assertFalse(viewer.sketchView.drawing);
        stroke(400, 300, 450, 320, 500, 340, 510, 350);
        // 7 is the cancelled stroke's three samples plus the new stroke's four; the next line
        // shows the two count as separate strokes.
        assertEquals(7, session.getPointCount());
        assertEquals(2, session.findStrokesIn(new RectF(0, 0, 1000, 1000)).size());

        // Switches to stylus input; in this test, the pause and resume are what make the viewer
        // take up the preference.
        PreferenceUtils.put(app, "useStylus", true);
        controller.pause().resume();
        pen(MotionEvent.ACTION_DOWN, 600, 400);
        // The move carries a resting palm at (900,500) as a second, finger pointer; the count
        // below shows that the palm adds no points of its own.
        pen(MotionEvent.ACTION_MOVE, 610, 410, 900, 500);
        pen(MotionEvent.ACTION_UP, 620, 410);
        assertEquals(10, session.getPointCount());         // down, the pen's sample, the break

        // Started with the last loaded URL and taken to 100 percent, the same page goes through
        // the load callbacks a second time.
        WebView web = viewer.webView;                      // the engine: the page reloads itself
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        idle(2000);
        // The repeated load must reuse the signing area, not add a second SketchView.
        assertEquals(1, signatureAreas());
        // Posting the delayed update with the viewer itself and then idling runs that layout pass
        // once more; it too must leave one area.
        viewer.postDelayedUpdate(viewer);                  // the layout before KitKat
        idle(500);
        assertEquals(1, signatureAreas());
    }

    @Test
    public void signUndoMoveBetweenPagesAndSubmit() throws Exception {
        start("https://127.0.0.1:1/forms/Progress", 1500);   // page 1 is taller than the form area
        SignatureSession session = SignatureSession.getInstance();
        assertEquals("1096", session.getWebViewWidth());       // 1120 - 20 - 4
        assertEquals("1466", session.getWebViewHeight());      // 1500 - 30 - 4
        // The sketch view is laid out at the session's height, so signing can cover the whole tall
        // page.
        assertEquals(1466, viewer.sketchView.getLayoutParams().height);
        assertTrue(session.hasGrid());
        // The window keeps the screen on while the form is open for signing.
        assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Next stays off until the page has been scrolled to its end, and submit stays off until
        // the last page.
        assertFalse(viewer.nextButton.isEnabled());
        assertFalse(viewer.findViewById(R.id.submit).isEnabled());

        stroke(100, 100, 150, 120, 200, 140, 210, 150);
        assertTrue(viewer.undoButton.isEnabled());
        stroke(400, 300, 450, 320, 500, 340, 510, 350);
        // Two four-sample strokes give 8 points, with one pressure and one velocity recorded per
        // point.
        assertEquals(8, session.getPointCount());
        assertEquals(8, session.getPressures().size());
        assertEquals(8, session.getVelocities().size());
        assertEquals(2, session.findStrokesIn(new RectF(0, 0, 1000, 1000)).size());
        // Undo drops only the last stroke, which leaves the first stroke's 4 points.
        click(R.id.undo);
        assertEquals(4, session.getPointCount());
        assertEquals(1, session.findStrokesIn(new RectF(0, 0, 1000, 1000)).size());
        ZSFormViewActivity_Alternate.inputLocked = false;   // the draw thread's part, once redrawn

        // One click scrolls the outer scroll view and the WebView together by 10 pixels; up
        // returns both to 0, which turns up off again.
        click(R.id.down);
        assertEquals(10, viewer.scrollView.getScrollY());
        assertEquals(10, viewer.webView.getScrollY());
        assertTrue(viewer.upButton.isEnabled());
        click(R.id.up);
        assertEquals(0, viewer.webView.getScrollY());
        assertFalse(viewer.upButton.isEnabled());
        // The toggle moves the button column to the parent's right edge through a RelativeLayout
        // rule.
        click(R.id.left_right_toggle);
        assertTrue(((RelativeLayout.LayoutParams) viewer.findViewById(R.id.scroll_layout).getLayoutParams())
                .getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
        click(R.id.back);                                        // first page: nothing happens
        assertEquals(1, session.getCurrentPage());

        // ScrollView clamps the scroll to the end of the content, and reaching the end is enough
        // to enable next.
        viewer.scrollView.scrollTo(0, 5000);                     // read to the end
        assertTrue(viewer.nextButton.isEnabled());
        // Leaving page 1 clears the session and saves page 1's remaining stroke to the store as
        // the path string asserted, with coordinates to two decimals.
        go(R.id.next, "page2.html", 600);
        assertEquals(0, session.getPointCount());
        assertEquals("M100.00,100.00 L150.00,120.00 L200.00,140.00 |", store.readPage(app, "page1.html").getSignatureCoordinates());
        // Page 2 is the last of two, so next stays off while submit is on.
        assertFalse(viewer.nextButton.isEnabled());
        assertTrue(viewer.findViewById(R.id.submit).isEnabled());

        // Going back restores page 1's stroke into the session and takes page 1 out of the store,
        // while page 2, just left, is now stored.
        go(R.id.back, "page1.html", 1500);
        assertEquals(4, session.getPointCount());
        assertEquals(1, session.findStrokesIn(new RectF(0, 0, 1000, 1000)).size());
        assertFalse(store.hasPage("page1.html"));
        assertTrue(store.hasPage("page2.html"));
        // Next has to be earned again by reading to the end.
        viewer.scrollView.scrollTo(0, 5000);
        go(R.id.next, "page2.html", 600);

        // The first submit's dialog offers a review; choosing it closes the dialog and leaves none
        // attached.
        click(R.id.submit);
        dialog().getView().findViewById(R.id.reviewForms).performClick();
        idle(500);
        assertNull(dialog());
        // A second submit shows an ErrorHandlerFragment, whose finish button stores the pages and
        // sends the viewer home.
        click(R.id.submit);
        assertTrue(dialog() instanceof ErrorHandlerFragment);
        dialog().getView().findViewById(R.id.finishForms).performClick();
        idle(500);
        assertTrue(store.getPageFlags("page1.html")[1]);
        assertTrue(store.hasPage("page2.html"));
        // The home intent carries the submit flag and the bundle's authority URL and page count,
        // and the viewer finishes.
        Intent home = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ZSHomeLoaderActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("Submit", false));
        assertEquals("https://127.0.0.1/forms/Authority.html", home.getStringExtra("authority_url"));
        assertEquals(2, home.getIntExtra("page_count", 0));
        assertTrue(viewer.isFinishing());
    }

    /** Holding down, then up, scrolls step by step until the parent cancels the press. */
    @Test
    public void cancelledPressStopsTheRepeatingScroll() throws Exception {
        start("https://127.0.0.1:1/forms/Progress", 1500);
        // The scroll position where the previous button stopped; each held button must move the
        // view away from it.
        int stopped = 0;
        for (View button : new View[] {viewer.downButton, viewer.upButton}) {
            long t = SystemClock.uptimeMillis();
            button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            // Down is held for a second and up for 400 ms; in that time, the looper's clock runs
            // the repeated scroll steps.
            idle(button == viewer.downButton ? 1000 : 400);
            assertTrue(viewer.scrollView.getScrollY() != stopped);
            stopped = viewer.scrollView.getScrollY();
            // The cancel, as sent when a parent takes over the gesture, has to stop the repeats:
            // half a second later, the position is unchanged.
            button.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_CANCEL, 5, 5, 0));
            idle(500);
            assertEquals(stopped, viewer.scrollView.getScrollY());
        }
    }

    @Test
    public void idleTimerStaysPausedWhilePausedAfterAnUndo() throws Exception {
        start("https://127.0.0.1:1/forms/Progress", 600);
        stroke(100, 100, 150, 120, 200, 140, 210, 150);
        click(R.id.undo);                                   // locks input until redrawn
        SignatureSession.getInstance().setFinished();       // the home screen's launch countdown ran out
        // This pause comes after the undo has locked input and the session has been marked
        // finished; the tick below has to leave that state alone.
        controller.pause();
        // The timer is private, so it is read by reflection in order to fire its task by hand.
        Field idleTimer = ZSFormViewActivity_Alternate.class.getDeclaredField("idleTimer");
        idleTimer.setAccessible(true);
        SessionTimer timer = (SessionTimer) idleTimer.get(viewer);
        new SessionTimerTask(timer).run();                  // the idle period passes in the background
        // A tick while paused does not finish the viewer, but the same tick after resume does, so
        // resuming has to bring the timer back.
        idle(500);
        assertFalse(viewer.isFinishing());
        controller.resume();
        new SessionTimerTask(timer).run();
        idle(500);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void idleTimeoutPostsAutoSubmissionStoresEveryPageAndGoesHome() throws Exception {
        // A local stub server records each request it receives; try-with-resources closes it
        // before the final checks.
        try (FormsServer forms = new FormsServer()) {
            start(forms.url("forms/Progress"), 600);
            stroke(100, 100, 150, 120, 200, 140, 210, 150);

            // The idle period passes with no touch: the timer's tick.
            Field timer = ZSFormViewActivity_Alternate.class.getDeclaredField("idleTimer");
            timer.setAccessible(true);
            // The tick runs on the test thread, and the looper time that follows lets the viewer's
            // posted work run.
            new SessionTimerTask((SessionTimer) timer.get(viewer)).run();
            idle(500);
            // The auto-submission reaches the server from another thread, so the test polls
            // wall-clock time, up to ten seconds in 50 ms steps, until a request arrives.
            for (long end = System.currentTimeMillis() + 10000; forms.received.isEmpty()
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            // Exactly one request: a POST to the progress link naming the disconnected-session
            // auto-submission callback.
            assertEquals(Arrays.asList("POST /forms/Progress DisconnectedSessionAutoSubmissionCallback"),
                    forms.received);
        }
        // The timeout also stores page 1 and page 2 and starts home with the submit flag, just as
        // the finish button does.
        assertTrue(store.getPageFlags("page1.html")[1]);
        assertTrue(store.hasPage("page2.html"));
        Intent home = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ZSHomeLoaderActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("Submit", false));
    }
}
