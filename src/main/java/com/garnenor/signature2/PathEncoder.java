/*
 * Turns the session's stroke lists into text: move and line commands for points, V pairs for
 * velocities and P/Q values for pressures, with "|" closing each stroke. buildMovePath and
 * buildVelocityList share formatPath, where the first format opens a stroke and the second
 * continues it. buildPressureList repeats that walk for Float values. A (-1, -1) point or a -1
 * pressure between entries starts a new stroke.
 */
package com.garnenor.signature2;

import android.graphics.PointF;

import java.util.LinkedList;
import java.util.Locale;

public class PathEncoder {

	private static final String CLASS_NAME = PathEncoder.class.getName();

	
	public static String buildMovePath() {
		return formatPath(SignatureSession.getInstance().getPoints(), "M%.2f,%.2f ", "L%.2f,%.2f ");

	}


	/**
	 * Drops the list's last entry, which shortens the session's own list, then encodes the rest.
	 * Example: [(1,2), (3,4), (-1,-1), (5,6), (-1,-1)] gives "M1.00,2.00 L3.00,4.00 |M5.00,6.00
	 * |".
	 */
	private static String formatPath(final LinkedList pathData, String firstEntryFormat, String subsequentEntryFormat) {
		StringBuffer buffer = new StringBuffer();

		// A null or empty list, or one holding only a single (-1, -1) entry, yields "".
		if ((pathData != null) && (pathData.size() != 0) && (pathData.size() != 1 || (((PointF) pathData.get(0)).x != -1 || ((PointF) pathData.get(0)).y != -1))) {
			pathData.removeLast();

			PointF nextPoint = (PointF) pathData.getFirst();
			// Add the initial path command and first point.
			buffer.append(String.format(Locale.US, firstEntryFormat, nextPoint.x, nextPoint.y));

			int size = pathData.size();

			// For each point, get its x-y coordinates.
			for (int i = 1 ; i < size ; i++ ) {
				nextPoint = (PointF) pathData.get(i);
				if (nextPoint.equals(-1, -1)) {
					buffer.append("|");
					// The entry after a separator is consumed here, so the loop skips it and it
					// opens the next stroke with the first format.
					nextPoint = (PointF) pathData.get(++i);
					buffer.append(String.format(Locale.US, firstEntryFormat, nextPoint.x, nextPoint.y));
				}
				else {
					// Locale.US keeps '.' as the decimal separator whatever the device locale.
					buffer.append(String.format(Locale.US, subsequentEntryFormat, nextPoint.x, nextPoint.y));
				}
			}

			buffer.append("|");
		}

		return buffer.toString();
	}

	public static String buildVelocityList() {

		return formatPath(SignatureSession.getInstance().getVelocities(), "V%.1f,%.1f ", "V%.1f,%.1f ");
	}


	/**
	 * Same walk as formatPath over Float values: "P" opens a stroke and "Q" continues it. For
	 * example, [0.5, 0.6, -1, 0.7, -1] gives "P0.50 Q0.60 |P0.70 |".
	 */
	public static String buildPressureList() {

		LinkedList nextPath = SignatureSession.getInstance().getPressures();
		Float nextPoint;
		StringBuffer buffer = new StringBuffer();

		if ((nextPath != null) &&
			(nextPath.size() != 0) &&
			(nextPath.size() != 1 || ((Float) nextPath.get(0)).floatValue() != -1)) {

			nextPath.removeLast();

			nextPoint = (Float) nextPath.getFirst();
			// Add the initial path command and first point.
			buffer.append(String.format(Locale.US, "P%.2f ", nextPoint));

			int size = nextPath.size();

			// For each pressure value; -1 marks the start of a new stroke.
			for (int i = 1 ; i < size ; i++ ) {
				nextPoint = (Float) nextPath.get(i);
				if (nextPoint.floatValue() == -1) {
					buffer.append("|");
					nextPoint = (Float) nextPath.get(++i);
					buffer.append(String.format(Locale.US, "P%.2f ", nextPoint));
				}
				else {
					buffer.append(String.format(Locale.US, "Q%.2f ", nextPoint));
				}
			}

			buffer.append("|");
		}

		return buffer.toString();
	}
}
