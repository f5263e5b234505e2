/*
 * Runs on the Timer's background thread and only posts a SessionTimeoutRunnable to the timer's
 * handler for the actual check.
 */
package com.garnenor.homeloader.app;

import java.util.TimerTask;

class SessionTimerTask extends TimerTask {
    final SessionTimer currentTimer;

    SessionTimerTask(final SessionTimer sessionTimer) {
        this.currentTimer = sessionTimer;
    }

    public void run() {
        this.currentTimer.handler.post(new SessionTimeoutRunnable(this));
    }
}
