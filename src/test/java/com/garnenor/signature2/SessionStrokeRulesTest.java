package com.garnenor.signature2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;

import com.garnenor.webPages.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session's page and stroke rules, PathEncoder's text and SignatureGrid's stroke search. */
@RunWith(RobolectricTestRunner.class)
public class SessionStrokeRulesTest {
    private static final PointF BREAK = new PointF(-1, -1);
    private SignatureSession session;

    @Before
    public void setUp() {
        SignatureSession.getInstance().resetInstance();
        session = SignatureSession.getInstance();
    }

    private void point(float x, float y, float pressure) {
        session.addPoint(new PointF(x, y));
        session.addVelocity(new PointF(x, y));
        session.addPressure(pressure);
    }

    @Test
    public void pagesFollowTheDownloadBundle() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        data.putInt("page_count", 3);
        data.putStringArrayList("html_fileNames", new ArrayList<>(Arrays.asList("a.html", "b.html", "c.html")));
        data.putBooleanArray("no_scroll", new boolean[] {false, true, false});
        data.putString("ProgressUpdateLink", "https://127.0.0.1/forms/Progress");
        assertEquals("", session.getPageAnchor());
        session.restoreState(data, app);

        assertEquals(60, session.getMaxIdleTime());
        assertEquals("https://127.0.0.1/forms/ResetConnection?", session.getResetUrl());
        assertEquals(Uri.fromFile(new File(FileUtils.getFilePath(app, "a.html"))).toString(), session.getCurrentPageUrl());
        assertEquals("#1/3", session.getPageAnchor());
        assertTrue(session.isFirstPage());
        session.setForward(true);
        session.advancePage();
        assertEquals("b.html", session.getCurrentFileName());
        assertTrue(session.isCurrentNoScroll());
        session.advancePage();
        assertTrue(session.isLastPage());
        session.advancePage();
        assertTrue(session.isAfterLastPage());
        assertNull(session.getCurrentFileName());
        session.setForward(false);
        session.advancePage();
        assertEquals("c.html", session.getCurrentFileName());

        session.setRequestedPage(2);
        session.restoreState(data, app);
        assertEquals("b.html", session.getCurrentFileName());
    }

    @Test
    public void strokesOfThePage() {
        assertTrue(session.isSigningRequired());
        session.createGrid(300, 400);
        point(10, 10, 1);
        assertTrue(session.isSigningRequired());
        session.setLastStrokeIndex();
        session.addSignaturePoint(10, 10);
        point(20, 30, 1);
        session.addSignaturePoint(20, 30);
        point(0, 0, 1);
        point(-1, -1, -1);
        session.commitLastStroke();
        assertFalse(session.isSigningRequired());
        assertEquals(new PointF(20, 30), SignatureSession.lastValidPoint(session.getPoints()));
        StrokeEntry stroke = (StrokeEntry) session.findStrokesIn(new RectF(0, 0, 300, 400)).get(0);
        assertEquals(new RectF(10, 10, 20, 30), stroke.bounds);
        assertEquals(0, stroke.strokeIndex);
        assertEquals(3, stroke.priority);

        assertEquals(BREAK, session.removeLastPoint());
        assertEquals(3, session.getPressures().size());
        assertEquals(3, session.getVelocities().size());
        session.updatePageState();
        assertEquals(0, session.getPointCount() + session.getPressures().size() + session.getVelocities().size());
        assertFalse(session.hasGrid());
    }

    @Test
    public void pathsEndEachStrokeWithABarAndDropTheLastBreak() {
        assertEquals("", session.getMovePath());
        session.addPoint(BREAK);
        assertEquals("", session.getMovePath());
        session.clearStrokes();
        point(1, 2, 0.5f);
        point(3, 4, 0.25f);
        point(-1, -1, -1);
        point(5, 6, 1);
        point(-1, -1, -1);
        assertEquals("M1.00,2.00 L3.00,4.00 |M5.00,6.00 |", session.getMovePath());
        assertEquals("V1.0,2.0 V3.0,4.0 |V5.0,6.0 |", session.getVelocityPath());
        assertEquals("P0.50 Q0.25 |P1.00 |", session.getPressurePath());
        assertEquals(4, session.getPointCount());
        assertEquals(4, session.getVelocities().size());
        assertEquals(4, session.getPressures().size());
    }

    private static void commit(SignatureGrid grid, int start, int end, float... xy) {
        grid.startStroke(start);
        for (int i = 0; i < xy.length; i += 2) {
            grid.extendCurrentStroke(new PointF(xy[i], xy[i + 1]));
        }
        grid.extendCurrentStroke(BREAK);
        grid.commitStroke(end);
    }

    @Test
    public void strokeSearchFindsEachStrokeOnceLatestLastAndRemovesAnExactMatch() {
        SignatureGrid grid = new SignatureGrid(300, 400);          // cells of 100 x 100
        commit(grid, 0, 10, 50, 50, 150, 80);                      // across cells 0 and 1
        commit(grid, 11, 20, 20, 20, 60, 40);                      // cell 0
        commit(grid, 21, 30, 250, 350);                            // a dot in cell 11
        ArrayList found = grid.findIntersectingStrokes(new RectF(0, 0, 200, 100));
        assertEquals(2, found.size());
        assertEquals(10, ((StrokeEntry) found.get(0)).priority);
        assertEquals(20, ((StrokeEntry) found.get(1)).priority);
        assertTrue(grid.findIntersectingStrokes(new RectF(200, 200, 240, 300)).isEmpty());

        assertTrue(grid.findIntersectingStrokes(new RectF(50, 50, 150, 80)).isEmpty());
        assertTrue(((StrokeEntry) found.get(0)).bounds.isEmpty());
        found = grid.findIntersectingStrokes(new RectF(0, 0, 300, 400));
        assertEquals(2, found.size());
        assertEquals(30, ((StrokeEntry) found.get(1)).priority);

        // Removing an exact match does not skip the stroke filed after it in the same cell.
        grid = new SignatureGrid(300, 400);
        commit(grid, 0, 10, 50, 50, 150, 80);                      // across cells 0 and 1
        commit(grid, 11, 20, 40, 60, 60, 70);                      // cell 0, next to it
        commit(grid, 21, 30, 140, 60, 160, 70);                    // cell 1, next to it
        assertEquals(2, grid.findIntersectingStrokes(new RectF(50, 50, 150, 80)).size());
    }
}
