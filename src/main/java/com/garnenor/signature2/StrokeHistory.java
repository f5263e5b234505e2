package com.garnenor.signature2;

import android.graphics.PointF;

import java.util.LinkedList;

/**
 * Points, velocities and pressures are parallel lists. A (-1, -1) point or a -1 pressure separates
 * strokes, as PathEncoder reads them.
 */
public abstract class StrokeHistory {

	private LinkedList points;
	private LinkedList velocities;
	private LinkedList pressures;
	private String startKey;
	private String endKey;


	public StrokeHistory() {
		this.points = new LinkedList();
		this.velocities = new LinkedList();
		this.pressures = new LinkedList();
		this.startKey = null;
		this.endKey = null;
	}


	/**
	 * Finds the most recent point in a signature trace that is neither (-1, -1) nor (0, 0).
	 */
	public static PointF lastValidPoint(LinkedList thePoints) {
		int size;
		PointF retval = null;

		// Walks backwards past stroke separators and (0, 0) entries. Null when the list is empty
		// or holds only those.
		for (size = thePoints.size() ; size > 0 ; size--) {
			PointF nextPoint = (PointF) thePoints.get(size - 1);
			if (((nextPoint.x != -1) || (nextPoint.y != -1)) && ((nextPoint.x != 0) || (nextPoint.y != 0))) {
				retval = nextPoint;
				break;
			}
		}

		return retval;
	}


	/**
	 * Returns the points.
	 * @return the stored points
	 */
	public LinkedList getPoints() {
		return points;
	}


	public void clearStrokes() {
		this.points.clear();
		this.velocities.clear();
		this.pressures.clear();
	}


	public int getPointCount() {
		return this.points.size();
	}


	/**
	 * Trims all three lists together to keep them aligned. Throws NoSuchElementException if any of
	 * them is empty.
	 */
	public PointF removeLastPoint() {
		this.velocities.removeLast();
		this.pressures.removeLast();
		return (PointF) this.points.removeLast();
	}


	/**
	 * Returns the velocities.
	 * @return the stored velocities
	 */
	public LinkedList getVelocities() {
		return velocities;
	}


	/**
	 * Returns the pressures.
	 * @return the stored pressures
	 */
	public LinkedList getPressures() {
		return pressures;
	}


	/**
	 * Also true when there are no points.
	 */
	public boolean hasSinglePoint() {
		return (this.points.size() <= 1);
	}


	/**
	 * Gets the startKey.
	 * @return the startKey
	 */
	public String getStartKey() {
		return startKey;
	}


	/**
	 * Gets the endKey.
	 * @return the endKey
	 */
	public String getEndKey() {
		return endKey;
	}


	public int countPoints() {
		return this.points.size();
	}


	public void addPoint(PointF point) {
		this.points.add(point);
	}


	public void addPressure(Float pressure) {
		this.pressures.add(pressure);
	}


	public void addVelocity(PointF velocity) {
		this.velocities.add(velocity);
	}


	public void setStartKey(int key) {
		this.startKey = String.valueOf(key);
	}


	public void setEndKey(int key) {
		this.endKey = String.valueOf(key);
	}
}
