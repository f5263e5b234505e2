/*
 * Render loop for the pen overlay, driven by the activity's pageLoaded flag and the frameCount
 * that PenSurfaceView resets. activity must be set before start, which
 * PenSurfaceView.surfaceCreated does.
 */
package com.garnenor.homeloader.app;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;

import com.garnenor.homeloader.utils.DebugLogger;

/**
 * Render loop. Roughly every 10 ms it locks the surface, has penSurface draw onto it, and posts
 * it.
 */
class PenDrawThread extends Thread {

	ZSFormViewActivity activity;
	private int frameCount = 0;
	private volatile boolean running;
	private SurfaceHolder surfaceHolder;
	private Canvas canvas;

	PenDrawThread(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}

	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	public void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}

	/**
	 * Clearing the flag sleeps 10 ms so the loop, which checks running once per pass, can see it.
	 */
	public void setRunning(boolean running) {
		this.running = running;
		if (!this.running)
			try {
				Thread.sleep(10);
			} catch (Exception ie) {

				DebugLogger.debug(ZSFormViewActivity.TAG, "Destroying Thread" + ie.toString());
			}
	}

	@Override
	public void run() {
		while (running) {
			try {
				canvas = surfaceHolder.lockCanvas(null);

				if (activity.pageLoaded && canvas != null) {
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					// After finishStroke sets pageLoaded and frameCount 0, the passes at
					// frameCount 0, 1 and 2 clear the surface, and the third pass resets
					// pageLoaded.
					if (frameCount == 2)
						activity.pageLoaded = false;
					frameCount++;
				}

				// Locking on the holder matches PenSurfaceView's touch handling, so points do not
				// change mid-draw.
				synchronized (surfaceHolder) {
					if (canvas != null)
						activity.penSurface.drawStrokes(canvas);
				}
			} catch (Exception e) {						
			} finally {
				if (canvas != null) {
					// Posting in finally hands back a locked canvas even when drawing throws.
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			try {
				Thread.sleep(10);
			} catch (Exception ie) {

			}
		}
	}

}
