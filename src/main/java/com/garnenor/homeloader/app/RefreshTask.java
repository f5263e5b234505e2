/*
 * Callback that the draw thread posts to the UI thread to hide the progress indicator of the
 * sketch view's activity.
 */
package com.garnenor.homeloader.app;

class RefreshTask implements Runnable {
    RefreshTask(SurfaceDrawThread surfaceDrawThread) {
        drawThread = surfaceDrawThread;
    }

    public void run() {
        drawThread.owner.activity.hideProgress();
    }

    final SurfaceDrawThread drawThread;
}
