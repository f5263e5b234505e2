package com.garnenor.homeloader.app;

import java.lang.reflect.Method;

/**
 * Calls the hidden StatusBarManager.collapse through reflection, over and over, until statusBarCollapseThread
 * is interrupted. Any exception ends the loop.
 */
class StatusBarCollapseRunnable implements Runnable {

	final ZSFormViewActivity_Alternate activity;

	StatusBarCollapseRunnable(ZSFormViewActivity_Alternate alternate) {
		activity = alternate;
	}

	@Override
	public void run() {
		try {
			Object statusbarService = activity.getSystemService("statusbar");
			Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
			Method collapse = statusbarManager.getMethod("collapse");
			collapse.setAccessible(true);
			while (!activity.statusBarCollapseThread.isInterrupted()) {
				collapse.invoke(statusbarService);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
