package com.garnenor.homeloader.app;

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
                    this.task.currentTimer.callback.onTimeout();
                    // fired is set and the timer cancelled only after onTimeout returns. If the
                    // listener throws, both are skipped and the next tick tries again.
                    this.task.currentTimer.fired = true;
                    if (this.task.currentTimer.timer != null) {
                        this.task.currentTimer.timer.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
