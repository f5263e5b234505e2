/*
 * Background IntentService that reads page entries from a config XML in the com.garnenor.tablet
 * files directory. It writes each page's text to its own file and announces each file, then
 * completion, through local broadcasts. onCreate clears this app's old files and opens the shared
 * parser, onHandleIntent pulls events from it, and onDestroy closes the stream. The static busy
 * flag paces the loop: it is set after each file broadcast, and the loop waits until code
 * elsewhere clears it.
 */
package com.garnenor.webPages;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PageRetriever extends IntentService{
	/**
	 * Volatile, so a change made on another thread is seen by the worker thread waiting on it.
	 */
	public static volatile boolean busy = false;
	private static final String TAG = PageRetriever.class.getSimpleName();
	private FileInputStream inputStream;
	private XmlPullParser parser = Xml.newPullParser();

	private int eventType;
	private String configPath;
	
	public PageRetriever() {
		super("Page Retriever");
	}

	@Override
	public void onCreate() {
		try {
			// The restricted context for the other package serves only to derive the config path
			// inside that package's files directory.
			Context c = createPackageContext("com.garnenor.tablet", Context.CONTEXT_RESTRICTED);
			configPath = FileUtils.getConfigPath(c);

			// deleting old files
			String[] files = fileList();
			// Because writeFile appends, old files are removed first so that each page file starts
			// empty.
			for (int i=0; i < files.length; i++) {
				Log.e(TAG, "-----deleting Files--------------"+ files[i]);
				deleteFile(files[i]);
			}
			Log.e(TAG, "---SET CONFIG--------"+ configPath);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			inputStream = new FileInputStream(configPath);
			parser.setInput(inputStream, "UTF-8");
			// The parser and eventType are fields, so each intent resumes where the last stopped;
			// after END_DOCUMENT, later intents only send the completion broadcast.
			eventType = parser.getEventType();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		try {
			if (inputStream != null) inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName;
		try {
			while (eventType != XmlPullParser.END_DOCUMENT){
				while (busy) {
					// spin until the flag is cleared
				}
				switch(eventType){
					case XmlPullParser.START_TAG:
						if ("page".equalsIgnoreCase(parser.getName())) {
							// Write to File
							fileName = parser.getAttributeValue(null, "name");
							// Moves to the content inside the page tag, so <page
							// name="a.html">hi</page> writes "hi" to a.html.
							eventType = parser.next();
							String newFilePath = FileUtils.writeFile(this, fileName, parser.getText());
							
							// Notify HomeLoader
							busy = true;
							Intent fileWritten = new Intent("com.garnenor.homeloader.fileWritten");
							fileWritten.putExtra(ExtraKeys.newPathKey, newFilePath);
							fileWritten.putExtra("fileName", fileName);
							LocalBroadcastManager.getInstance(PageRetriever.this).sendBroadcast(fileWritten);

						}
						break;
				}
				// Advancing after the switch steps past the text event read at 316, so the next
				// event handled follows the page text.
				eventType= parser.next();
			}
			// send completion signal to homeLoader
			Intent fileWritten = new Intent("com.garnenor.homeloader.fileWritten");
			// The completion broadcast carries only this flag, with no path or file name.
			fileWritten.putExtra(ExtraKeys.isCompleteKey, true);
			LocalBroadcastManager.getInstance(PageRetriever.this).sendBroadcast(fileWritten);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
}
