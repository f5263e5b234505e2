/*
 * Intent extra names that PageRetriever puts into its fileWritten broadcasts.
 */
package com.garnenor.webPages;

public class ExtraKeys {
	public static String newPathKey="newPath";
	public static String isCompleteKey="isComplete";
}
