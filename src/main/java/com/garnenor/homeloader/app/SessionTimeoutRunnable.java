package com.garnenor.homeloader.app;

import java.util.Timer;

class SessionTimeoutRunnable implements Runnable {
    final SessionTimerTask task;

    SessionTimeoutRunnable(final SessionTimerTask sessionTimerTask) {
        this.task = sessionTimerTask;
    }

    public void run() {
        // Fires only when not paused, a listener is registered, no timeout has fired since the
        // last reset, and the timer has not been force-cancelled.
        if (!this.task.currentTimer.paused
                && this.task.currentTimer.callback != null
                && this.task.currentTimer.registered && !this.task.currentTimer.fired
                && this.task.currentTimer.timer != null) {
            {
                try {
                    final Timer timer = this.task.currentTimer.timer;
                    this.task.currentTimer.callback.onTimeout();
                    // fired is set and the timer cancelled only after onTimeout returns, and only
                    // when the listener did not reschedule (to wait again) in it. If the listener
                    // throws, both are skipped and the next tick tries again.
                    if (this.task.currentTimer.timer == timer) {
                        this.task.currentTimer.fired = true;
                        timer.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
