/*
 * Indexes signature strokes by screen area, so strokes near a rectangle are found by searching
 * only the overlapping cells. The canvas is split into a 3-by-4 grid, and each cell is mapped to
 * the strokes whose bounds overlap it. startStroke begins a stroke, extendCurrentStroke widens it
 * point by point, and commitStroke files it into cells, where findIntersectingStrokes later looks
 * it up.
 */
package com.garnenor.signature2;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class SignatureGrid {

	/**
	 * Cell rectangles in row-major order; each one is also the key of its stroke list in
	 * cellStrokes.
	 */
	private ArrayList cells;
	private HashMap cellStrokes;
	private int width;
	private int height;
	private StrokeEntry currentStroke;
	

	public SignatureGrid(int width, int height) {
		this.cells = new ArrayList();
		this.cellStrokes = new HashMap();
		this.width = 0;
		this.height = 0;

		this.currentStroke = new StrokeEntry(width, height);
		this.width = width;
		this.height = height;

		this.buildCells();
	}


	private void buildCells() {
		// Example: a 300 x 200 canvas gives cells 100 wide and 50 tall, so cell 4 spans (100, 50,
		// 200, 100).
		float rowHeight = this.height / 4.0f;
		float cellWidth = this.width / 3.0f;

		cells.add(new RectF(0, 0, cellWidth, rowHeight));
		cellStrokes.put(cells.get(0), new ArrayList());
		cells.add(new RectF(cellWidth, 0, 2 * cellWidth, rowHeight));
		cellStrokes.put(cells.get(1), new ArrayList());
		cells.add(new RectF(2 * cellWidth, 0, 3 * cellWidth, rowHeight));
		cellStrokes.put(cells.get(2), new ArrayList());

		cells.add(new RectF(0, rowHeight, cellWidth, 2 * rowHeight));
		cellStrokes.put(cells.get(3), new ArrayList());
		cells.add(new RectF(cellWidth, rowHeight, 2 * cellWidth, 2 * rowHeight));
		cellStrokes.put(cells.get(4), new ArrayList());
		cells.add(new RectF(2 * cellWidth, rowHeight, 3 * cellWidth, 2 * rowHeight));
		cellStrokes.put(cells.get(5), new ArrayList());

		cells.add(new RectF(0, 2 * rowHeight, cellWidth, 3 * rowHeight));
		cellStrokes.put(cells.get(6), new ArrayList());
		cells.add(new RectF(cellWidth, 2 * rowHeight, 2 * cellWidth, 3 * rowHeight));
		cellStrokes.put(cells.get(7), new ArrayList());
		cells.add(new RectF(2 * cellWidth, 2 * rowHeight, 3 * cellWidth, 3 * rowHeight));
		cellStrokes.put(cells.get(8), new ArrayList());

		cells.add(new RectF(0, 3 * rowHeight, cellWidth, 4 * rowHeight));
		cellStrokes.put(cells.get(9), new ArrayList());
		cells.add(new RectF(cellWidth, 3 * rowHeight, 2 * cellWidth, 4 * rowHeight));
		cellStrokes.put(cells.get(10), new ArrayList());
		cells.add(new RectF(2 * cellWidth, 3 * rowHeight, 3 * cellWidth, 4 * rowHeight));
		cellStrokes.put(cells.get(11), new ArrayList());
	}


	/**
	 * Returns each entry from a cell touching target whose padded bounds overlap target, listed
	 * once, with the highest-priority entry moved to the end. An entry whose bounds equal target
	 * exactly is removed instead of returned.
	 */
	public ArrayList findIntersectingStrokes(final RectF target) {

		Log.e("SignatureMetadata", ">>>>>FINDING INTERSECTING RECTS>>>>>>>>");
		ArrayList intersecting = new ArrayList();
		// Placeholder with priority 0 and no bounds; if nothing matches, it is never in the list
		// and the result stays empty.
		StrokeEntry maxEntry = new StrokeEntry();
		maxEntry.priority = 0;

		for (RectF cell : (ArrayList<RectF>) this.cells) {

			if (RectF.intersects(target, cell)) {

				ArrayList cellEntries = (ArrayList) this.cellStrokes.get(cell);

				for (int i = 0 ; i < cellEntries.size() ; i++) {
					StrokeEntry entry = (StrokeEntry) cellEntries.get(i);
					RectF bounds = entry.bounds;

					// Bounds emptied to (0, 0, 0, 0) mark an entry already removed through another
					// cell, so it is dropped here. A dot or straight stroke, with zero width or
					// height, stays.
					if (bounds.left == 0 && bounds.top == 0 && bounds.right == 0 && bounds.bottom == 0) {
						boolean removed = cellEntries.remove(entry);
						System.out.println(">z>z>z>>>>>>>>>------>" + removed);
						// Stepping back keeps the entry that slid into this slot from being
						// skipped.
						i--;
						continue;
					}

					// Bounds are cut to whole numbers and padded by 3 on each side, so (10.7,
					// 20.2, 40.5, 60.9) becomes (7, 17, 43, 63) and even a zero-size dot has area
					// to hit.
					RectF temp = new RectF((int) bounds.left - 3, (int) bounds.top - 3, (int) bounds.right + 3, (int) bounds.bottom + 3);

					if (RectF.intersects(target, temp)) {
						boolean removed = false;
						if (bounds.top == target.top && bounds.left == target.left && bounds.right == target.right && bounds.bottom == target.bottom) {
							removed = cellEntries.remove(entry);
							// Every cell listing this entry holds the same bounds object, so
							// emptying it here lets those cells drop the entry through the zero
							// check above.
							bounds.setEmpty();
							i--;
						}
						else if (!intersecting.contains(entry)) {
							intersecting.add(entry);
							// On equal priority, the entry seen later wins.
							if (entry.priority >= maxEntry.priority) {
								maxEntry = entry;
							}
						}

						System.out.println(">>>>>>>>>>>>------>" + removed);
					}
				}

				Log.e("SignatureMetadata", ">>>>>>>>>>>>>>" + intersecting.size());
			}
		}

		if (maxEntry != null) {
			if (intersecting.remove(maxEntry)) {
				intersecting.add(maxEntry);
			}
		}

		return intersecting;
	}


	public void logCellSizes() {

		Log.e("SignatureMetadata", ">>>>>Size>>>>>>>>" + cellStrokes);

		for (int i = 0 ; i < this.cells.size() ; i++) {
			Log.e("SignatureMetadata", ">>>>>Size>>>>>>>>" + ((ArrayList) this.cellStrokes.get(this.cells.get(i))).size());
		}
	}


	public void commitStroke(int endIndex) {

		// SignatureSession passes the point count minus one, so later strokes rank higher.
		this.currentStroke.priority = endIndex;
		// The copy is filed into every cell its bounds strictly overlap; currentStroke is then
		// replaced, so those bounds stop growing.
		StrokeEntry newEntry = currentStroke.copy();

		for (RectF cell : (ArrayList<RectF>) this.cells) {
			if (RectF.intersects(newEntry.bounds, cell)) {
				((ArrayList) this.cellStrokes.get(cell)).add(newEntry);
			}
		}

		this.currentStroke = new StrokeEntry(this.width, this.height);
	}



	/**
	 * Extends a stroke bound rectangle to incorporate a new signature data point.
	 * Each 'stroke' starts wherever the 4 'sides' of the rect are (left, top, right, bottom).
	 * When extending a stroke, each side is extended if the point is outside the current bounds
	 * of that particular edge.
	 * @param point The new point to extend the stroke rectangle to encompass.
	 */
	public void extendCurrentStroke(PointF point) {
        // A point with x or y at -1 is skipped, so stroke separators never widen the bounds.
        if (point.x != -1 && point.y != -1) {
        	this.currentStroke.bounds.left = (this.currentStroke.bounds.left > point.x) ? point.x : this.currentStroke.bounds.left;
        	this.currentStroke.bounds.top = (this.currentStroke.bounds.top > point.y) ? point.y : this.currentStroke.bounds.top;
        	this.currentStroke.bounds.right = (this.currentStroke.bounds.right < point.x) ? point.x : this.currentStroke.bounds.right;
        	this.currentStroke.bounds.bottom = (this.currentStroke.bounds.bottom < point.y) ? point.y : this.currentStroke.bounds.bottom;
        }
	}


	public void clearCells() {
		this.cells.clear();
		this.cellStrokes.clear();
		// After this, startStroke must run before extendCurrentStroke or commitStroke, which read
		// currentStroke.
		this.currentStroke = null;
	}


	public void startStroke(int strokeIndex) {
		// The entry that commitStroke creates carries strokeIndex 0 until this call replaces it.
		this.currentStroke = new StrokeEntry(this.width, this.height);
		this.currentStroke.strokeIndex = strokeIndex;
	}
}
