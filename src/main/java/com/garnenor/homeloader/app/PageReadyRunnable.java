/*
 * Runs after PageProgressChromeClient's delay and asks the activity to restore its saved state.
 */
package com.garnenor.homeloader.app;

class PageReadyRunnable implements Runnable {
    final PageProgressChromeClient chromeClient;

    PageReadyRunnable(PageProgressChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    public void run() {
        this.chromeClient.activity.restoreState();
    }
}
