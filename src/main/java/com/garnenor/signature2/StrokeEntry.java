/*
 * Holds a stroke's bounding box, index and rank used when choosing among overlapping strokes.
 */
package com.garnenor.signature2;

import android.graphics.RectF;

public class StrokeEntry {

	public RectF bounds;
	public int strokeIndex;
	public int priority;
	
	
	public StrokeEntry() {
	}
	
	
	public StrokeEntry(int maxX, int maxY) {
		this.bounds = new RectF(maxX, maxY, 0, 0);
	}


	/**
	 * Shares this entry's bounds object rather than copying it.
	 */
	public StrokeEntry copy() {
		StrokeEntry entry = new StrokeEntry();
		entry.bounds = this.bounds;
		entry.strokeIndex = this.strokeIndex;
		entry.priority = this.priority;
		return entry;
	}
}
