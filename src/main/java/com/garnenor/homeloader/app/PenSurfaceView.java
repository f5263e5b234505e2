package com.garnenor.homeloader.app;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;

import com.garnenor.homeloader.utils.DebugLogger;

import java.util.LinkedList;
import java.util.Locale;

/**
 * Captures stylus strokes into static lists on ZSFormViewActivity: positions in strokePoints, pressure
 * in strokePressures and velocity in strokeVelocities. Entry i of each list belongs to the same sample, and (-1,
 * -1) or -1 ends a stroke in each.
 */
public class PenSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	ZSFormViewActivity activity;
	private Canvas backCanvas;
	int height;
	volatile Paint paint;
	private PenDrawThread drawThread;
	private String svgSpeed, svgPath, svgPressure;
	private LinkedList<PointF> points;
	int maxPoints, width;

	/**
	 * Adds a point to the queue of points the view plans to turn into a
	 * stroke. Drops the oldest point, with its pressure and velocity, once the queue reaches
	 * maxPoints.
	 * 
	 */
	private void addPoint(float x, float y) {
		points.add(new PointF(x, y));
		ZSFormViewActivity.strokePoints.add(new PointF(x, y));
		if (points.size() >= maxPoints) {
			points.remove();
			ZSFormViewActivity.strokePoints.remove();
			ZSFormViewActivity.strokePressures.remove();
			ZSFormViewActivity.strokeVelocities.remove();
		}
	}

	private void addSample(float xVelocity, float yVelocity, float pressure) {
		ZSFormViewActivity.strokePressures.add(Float.valueOf(pressure));
		ZSFormViewActivity.strokeVelocities.add(new PointF(xVelocity, yVelocity));
	}

	void drawStrokes(Canvas canvas) {
		// While pageLoaded is set, both canvases are wiped first, so strokes removed from the
		// lists disappear from the screen.
		if (activity.pageLoaded) {
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			backCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}

		int i, size = points.size();
		if (size >= 3) {
			// Draw a polyline through the queued points, skipping stroke
			// separators.
			for (i = 1; i < size; i++) {
				PointF a = points.get(i - 1);
				PointF b = points.get(i);

				// A segment touching a separator is skipped, so two strokes are never joined.
				if (!a.equals(-1f, -1f) && !b.equals(-1f, -1f))
					canvas.drawLine(a.x, a.y, b.x, b.y, paint);

			}
		} else if (size > 0) {
			// There are fewer than three points so just draw a dot.
			PointF p = points.get(0);
			if (!p.equals(-1f, -1f))
				canvas.drawPoint(p.x, p.y, paint);
		}
		onDraw(canvas);
	}

	private void trackVelocity(MotionEvent event) {
		if (activity.velocityTracker == null)
			activity.velocityTracker = VelocityTracker.obtain();
		activity.velocityTracker.addMovement(event);
	}

	/** Releases the velocity tracker. */
	private void clearVelocityTracker() {
		if (activity.velocityTracker != null) {
			activity.velocityTracker.clear();
			activity.velocityTracker.recycle();
			activity.velocityTracker = null;
		}

	}

	/**
	 * Drops the trailing stroke. It removes entries from all three lists until it has removed the
	 * previous stroke's separator, at most 25 entries, then appends one new separator. It also
	 * sets pageLoaded and resets the frame count so the draw thread clears the surface.
	 */
	public void finishStroke() {
		activity.pageLoaded = true;
		drawThread.setFrameCount(0);
		DebugLogger.info("ListSize", points.size() + " ........................."
				+ ZSFormViewActivity.strokePoints.size());
		// Later drawing reads the shared list, so the screen shows what remains.
		points = ZSFormViewActivity.strokePoints;
		int maxSamples = 25;
		if (ZSFormViewActivity.strokePoints.size() <= maxSamples)
			maxSamples = ZSFormViewActivity.strokePoints.size();
		if (maxSamples > 0) {
			for (int i = 0; i < maxSamples; i++) {

				points.removeLast();
				ZSFormViewActivity.strokePressures.removeLast();
				ZSFormViewActivity.strokeVelocities.removeLast();

				// (-1, -1) marks the end of a stroke
				if ((maxSamples - 1) > i && points.getLast().equals(-1f, -1f)) {
					points.removeLast();
					ZSFormViewActivity.strokePressures.removeLast();
					ZSFormViewActivity.strokeVelocities.removeLast();
					i = maxSamples;
				}
			}
			ZSFormViewActivity.strokePoints.add(new PointF(-1f, -1f));
			addSample(-1f, -1f, -1f);
		}
		DebugLogger.error("ListSize", points.size() + " ........................."
				+ ZSFormViewActivity.strokePoints.size());
	}

	/**
	 * Turns strokePoints into "M" and "L" commands, with "|" between strokes.
	 * (1,2),(3,4),sep,(5,6),sep gives "M1.00,2.00 L3.00,4.00 |M5.00,6.00 |". It removes the
	 * trailing entry from strokePoints, so each call shortens the list. Numbers always take a decimal
	 * point, whatever the device's locale.
	 */
	public String getSvgPath() {
		StringBuffer sb = new StringBuffer();
		try {

			int i = 1;
			if (ZSFormViewActivity.strokePoints.size() == 0)
				return "";
			ZSFormViewActivity.strokePoints.removeLast();

			PointF a = ZSFormViewActivity.strokePoints.getFirst();
			int size = ZSFormViewActivity.strokePoints.size();
			sb.append(String.format(Locale.US, "M%.2f,%.2f ", a.x, a.y));
			PointF b;
			while (i < size) {
				b = ZSFormViewActivity.strokePoints.get(i);
				if (b.equals(-1f, -1f)) {
					sb.append("|");
					i++;
					b = ZSFormViewActivity.strokePoints.get(i);
					sb.append(String.format(Locale.US, "M%.2f,%.2f ", b.x, b.y));
				} else
					sb.append(String.format(Locale.US, "L%.2f,%.2f ", b.x, b.y));
				i++;
			}
			sb.append("|");
		} catch (NullPointerException e) {
			DebugLogger.debug("Error", "Error collecting pen data:  " + e.toString());
		}
		svgPath = sb.toString();
		return svgPath;
	}

	/**
	 * Same walk over strokePressures. The first pressure of each stroke is written as "P" and the rest
	 * as "Q". This call also removes the last entry.
	 */
	public String getSvgPressure() {
		StringBuffer sb = new StringBuffer();
		try {

			int i = 1;
			if (ZSFormViewActivity.strokePressures.size() == 0)
				return "";
			ZSFormViewActivity.strokePressures.removeLast();

			Float a = ZSFormViewActivity.strokePressures.getFirst();
			int size = ZSFormViewActivity.strokePressures.size();
			sb.append(String.format(Locale.US, "P%.2f ", a));
			Float b;
			while (i < size) {
				b = ZSFormViewActivity.strokePressures.get(i);
				if (b.floatValue() == -1f) {
					sb.append("|");
					i++;
					b = ZSFormViewActivity.strokePressures.get(i);
					sb.append(String.format(Locale.US, "P%.2f ", b));
				} else
					sb.append(String.format(Locale.US, "Q%.2f ", b));
				i++;
			}
			sb.append("|");
		} catch (NullPointerException e) {
			DebugLogger.debug("Error", "Error collecting pen data:  " + e.toString());
		}
		svgPressure = sb.toString();
		return svgPressure;
	}

	/**
	 * Same walk over strokeVelocities, writing every velocity pair as "V" with one decimal. This call also
	 * removes the last entry.
	 */
	public String getSvgSpeed() {
		StringBuffer sb = new StringBuffer();
		try {

			int i = 1;
			if (ZSFormViewActivity.strokeVelocities.size() == 0)
				return "";
			ZSFormViewActivity.strokeVelocities.removeLast();

			PointF a = ZSFormViewActivity.strokeVelocities.getFirst();
			int size = ZSFormViewActivity.strokeVelocities.size();
			sb.append(String.format(Locale.US, "V%.1f,%.1f ", a.x, a.y));
			PointF b;
			while (i < size) {
				b = ZSFormViewActivity.strokeVelocities.get(i);
				if (b.equals(-1f, -1f)) {
					sb.append("|");
					i++;
					b = ZSFormViewActivity.strokeVelocities.get(i);
					sb.append(String.format(Locale.US, "V%.1f,%.1f ", b.x, b.y));
				} else
					sb.append(String.format(Locale.US, "V%.1f,%.1f ", b.x, b.y));
				i++;
			}
			sb.append("|");
		} catch (NullPointerException e) {
			DebugLogger.debug("Error", "Error collecting pen data:  " + e.toString());
		}
		svgSpeed = sb.toString();
		return svgSpeed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		activity.touched = true;
		activity.idleTimer.onUserActivity(activity);

		int toolType = event.getToolType(0);

		// A stylus or a pressed mouse button stops the parent
		// from taking the gesture as a scroll.
		if (toolType == MotionEvent.TOOL_TYPE_STYLUS)
		{
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY || event.getButtonState() == MotionEvent.BUTTON_BACK || event.getButtonState() == MotionEvent.BUTTON_FORWARD
				|| event.getButtonState() == MotionEvent.BUTTON_PRIMARY || event.getButtonState() == MotionEvent.BUTTON_TERTIARY) {

			getParent().requestDisallowInterceptTouchEvent(true);

		}

		// The tracker is fed before the stylus branch, so it exists when DOWN computes a velocity.
		trackVelocity(event);

		if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {

			float x = event.getX();
			float y = event.getY();

			// This is the same lock PenDrawThread holds while drawing, so the lists are not
			// changed in the middle of a frame.
			synchronized (drawThread.getSurfaceHolder()) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// first point of each stroke
					points = new LinkedList<PointF>();
					addPoint(x, y);
					activity.velocityTracker.computeCurrentVelocity(1000, activity.maxFlingVelocity);
					addSample(activity.velocityTracker.getXVelocity(0), activity.velocityTracker.getYVelocity(0),
							event.getPressure(0));
					break;
				case MotionEvent.ACTION_MOVE:
					// Only the batched historical positions are stored, not the event's current
					// one. Velocity and pressure always come from pointer 0.
					for (int i = 0; i < event.getHistorySize(); i++)
						for (int p = 0; p < event.getPointerCount(); p++) {
							addPoint(event.getHistoricalX(p, i), event.getHistoricalY(p, i));
							activity.velocityTracker.computeCurrentVelocity(1000, activity.maxFlingVelocity);
							addSample(activity.velocityTracker.getXVelocity(0),
									activity.velocityTracker.getYVelocity(0), event.getPressure(0));

						}
					break;
				case MotionEvent.ACTION_UP:
					// The separator goes straight into strokePoints, bypassing the preview list and
					// the maxPoints trimming.
					ZSFormViewActivity.strokePoints.add(new PointF(-1f, -1f));
					addSample(-1f, -1f, -1f);
					// The tracker is recycled here and rebuilt by trackVelocity on the next event.
					clearVelocityTracker();
					try {
						Thread.sleep(10);
					} catch (Exception te) {
						;
					}
					break;

				}

			}

			try {
				Thread.sleep(4);
			} catch (Exception te) {
				;
			}

		}
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// After a resize the preview shows every stored stroke.
		points = ZSFormViewActivity.strokePoints;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		width = this.getWidth();
		height = this.getHeight();
		backCanvas = new Canvas();
		// A Thread can be started only once, so it starts only if it is not already alive.
		if (!drawThread.isAlive()) {
			DebugLogger.info("mThread ", "to be started .. ");
			drawThread.activity = activity;
			drawThread.setRunning(true);
			drawThread.start();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	protected PenSurfaceView() {
		super(null);
		// Created here, but started only in surfaceCreated.
		drawThread = new PenDrawThread(getHolder());
	}

}
