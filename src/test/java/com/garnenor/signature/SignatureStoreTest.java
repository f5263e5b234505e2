/*
 * Tests how signature strokes are kept in SignatureFile.xml and read back. setUp resets the
 * session and sets the canvas size and location that every stored page carries, and twoStrokes()
 * fills the session with samples the way the sketch view does. The first test goes through
 * SignatureStore directly: it stores pages, reads them, checks flags, removes a page and reopens
 * the file. The second test runs under a decimal-comma locale and goes through SignatureManager:
 * it restores the strokes into the session, removes the page directly and again through
 * SignatureTask, and parses a value string.
 */
package com.garnenor.signature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;

import com.garnenor.homeloader.app.LoaderConfig;
import com.garnenor.signature2.SignatureSession;
import com.garnenor.tasks.SignatureTask;
import com.garnenor.tasks.TaskListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** SignatureFile.xml as SignatureStore writes and reads it, and SignatureManager's parsing back. */
@RunWith(RobolectricTestRunner.class)
public class SignatureStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SignatureSession session;

    @Before
    public void setUp() {
        // The session is a singleton, so it is reset before each test so that no strokes are left
        // from an earlier one.
        SignatureSession.getInstance().resetInstance();
        session = SignatureSession.getInstance();
        // These values become every stored page's width, height and GPS fields, which is why both
        // tests expect "300", "400" and "1.5,2.5".
        session.setCanvasWidth(300);
        session.setCanvasHeight(400);
        session.setLocation("1.5,2.5");
    }

    /** Two strokes as SketchView leaves them: (1,2) (3,4) | (5,6) |. */
    private void twoStrokes() {
        // Triples of x, y and pressure; each -1 triple ends a stroke. The speed takes the same x
        // and y as the point, so the velocities equal the points.
        float[] xyp = {1, 2, 0.5f, 3, 4, 0.25f, -1, -1, -1, 5, 6, 1, -1, -1, -1};
        for (int i = 0; i < xyp.length; i += 3) {
            session.addPoint(new PointF(xyp[i], xyp[i + 1]));
            session.addVelocity(new PointF(xyp[i], xyp[i + 1]));
            session.addPressure(xyp[i + 2]);
        }
    }

    @Test
    public void pageFileKeepsEachPagesPathsAndSize() throws Exception {
        SignatureStore store = new SignatureStore();
        store.init(app, true);
        twoStrokes();
        // a.html is stored with both strokes, and c.html, after the strokes are cleared, with
        // none.
        store.addPage("a.html");
        session.clearStrokes();
        store.addPage("c.html");

        LoaderConfig page = store.readPage(app, "a.html");
        // M starts a stroke and L continues it, with two decimals; in the pressures, P marks the
        // first sample of a stroke and Q the later ones.
        assertEquals("M1.00,2.00 L3.00,4.00 |M5.00,6.00 |", page.getSignatureCoordinates());
        assertEquals("V1.0,2.0 V3.0,4.0 |V5.0,6.0 |", page.getSignatureSpeed());
        assertEquals("P0.50 Q0.25 |P1.00 |", page.getSignaturePressure());
        assertEquals("300", page.getWebViewWidth());
        assertEquals("400", page.getWebViewHeight());
        assertEquals("1.5,2.5", page.getGpsCoordinates());
        assertNull(store.readPage(app, "x.html"));

        // Going by the three cases, the first flag is whether the page is stored and the second
        // whether it has strokes.
        assertArrayEquals(new boolean[] {true, true}, store.getPageFlags("a.html"));
        assertArrayEquals(new boolean[] {true, false}, store.getPageFlags("c.html"));
        assertArrayEquals(new boolean[] {false, false}, store.getPageFlags("x.html"));
        assertFalse(store.removePage("x.html"));
        assertTrue(store.removePage("a.html"));
        assertFalse(store.hasPage("a.html"));
        assertTrue(store.hasPage("c.html"));

        // init with false keeps the stored pages and init with true clears them, even when called
        // on another instance, so the state is not held in one instance alone.
        new SignatureStore().init(app, false);
        assertTrue(store.hasPage("c.html"));
        new SignatureStore().init(app, true);
        assertFalse(store.hasPage("c.html"));
    }

    /** On a device whose locale writes a decimal comma. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void managerRestoresTheStoredStrokesIntoTheSession() {
        Bundle data = new Bundle();
        data.putInt("page_count", 1);
        data.putStringArrayList("html_fileNames", new ArrayList<>(Arrays.asList("a.html")));
        session.restoreState(data, app);
        SignatureManager manager = new SignatureManager(app, true);
        twoStrokes();
        // The lists are copied before clearStrokes so that the restored values have something to
        // compare against.
        LinkedList points = new LinkedList(session.getPoints());
        LinkedList pressures = new LinkedList(session.getPressures());
        manager.addPage("a.html");
        session.clearStrokes();

        assertArrayEquals(new boolean[] {true, true}, manager.getCurrentPageFlags());
        manager.restoreSignature(app);
        assertEquals(points, session.getPoints());
        assertEquals(points, session.getVelocities());
        assertEquals(pressures, session.getPressures());
        // The second stroke has only the point (5,6), so its bounds have zero size.
        ArrayList strokes = session.findStrokesIn(new RectF(0, 0, 300, 400));
        assertEquals(2, strokes.size());
        assertEquals(new RectF(5, 6, 5, 6), ((com.garnenor.signature2.StrokeEntry) strokes.get(1)).bounds);
        assertTrue(manager.removeCurrentPage());
        assertFalse(manager.hasPage("a.html"));
        // After the page is removed, restoring leaves the session with no points.
        manager.restoreSignature(app);                      // nothing stored for the page
        assertEquals(0, session.getPointCount());

        // A task started with a plain execute() removes the page just as well.
        manager.addPage("a.html");
        final int[] finished = {0};
        // Runs doInBackground on the calling thread; the idle that follows delivers onPostExecute,
        // which reports the action.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new SignatureTask(manager, new TaskListener() {
            public void onTaskFinished(boolean success, int action) { finished[0] = action; }
            public Context getContext() { return app; }
        }, 3).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, finished[0]);
        assertFalse(manager.hasPage("a.html"));

        LinkedList values = new LinkedList();
        // Four tokens give five values: the leading letter is dropped, '|' adds -1 before 3, and
        // the letter-only token z ends as -1.
        SignatureManager.parseFloatValues("a1.5 a2 |b3 z", values);
        assertEquals(Arrays.asList(1.5f, 2f, -1f, 3f, -1f), values);
    }
}
