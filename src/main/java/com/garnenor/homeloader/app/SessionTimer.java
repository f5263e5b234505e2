/*
 * Implements an idle timeout. A java.util.Timer runs a SessionTimerTask every period, and that
 * task posts back onto handler so the listener's onTimeout runs on the thread that built this
 * object. User activity or reschedule replaces the Timer and task to restart the period, but only
 * while a listener is registered. The package-visible fields fired, paused, registered, callback
 * and timer are read by the posted runnable to decide whether to call the listener.
 */
package com.garnenor.homeloader.app;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class SessionTimer {

    boolean fired = false;
    boolean paused = false;
    TimeoutListener callback;
    Handler handler;
    boolean registered;
    Timer timer;
    private TimerTask task;
    private long periodMillis;
    private long lastActivityTime = 0;

    /**
     * @param duration timeout in minutes; 0 means 60
     */
    public SessionTimer(final int duration) {
        // Example: duration 5 gives 5*60*1000 = 300000 ms, and duration 0 gives 60 minutes, which
        // is 3600000 ms.
        int period = duration;
        if (period == 0) {
            period = 60;
        }
        this.handler = new Handler();
        this.periodMillis = (period * 60 * 1000);
        this.timer = new Timer();
        this.task = this.createTask();
        // Ticking starts here, before any listener registers; ticks before register are skipped by
        // the registered check in the posted runnable.
        this.timer.schedule(this.task, this.periodMillis, this.periodMillis);
    }

    private TimerTask createTask() {
        return new SessionTimerTask(this);
    }

    /**
     * Restarts the timeout period while a listener is registered.
     */
    public void reschedule() {
        if (this.registered) {
            if (this.task != null) {
                Log.e("TAG", ">>>VSUCCESS CANCEL>" + this.task.cancel());
            }
            // After a forced unregister there is no timer to purge or cancel.
            if (this.timer != null) {
                Log.e("TAG", ">>>VSUCCESS CANCEL>" + this.timer.purge());
                this.timer.cancel();
            }

            // A cancelled Timer cannot be reused, so a new one is built each time. fired is
            // cleared so the next timeout can notify again.
            this.timer = new Timer();
            this.task = this.createTask();
            this.timer.schedule(this.task, this.periodMillis, this.periodMillis);
            this.fired = false;
        }

    }

    public void onUserActivity(final Context context) {
        long now = System.currentTimeMillis();

        // Any gap of more than 1 ms since the last recorded activity restarts the period.
        if (now - this.lastActivityTime > 1) {
            this.reschedule();
            this.lastActivityTime = now;
        }
    }

    /**
     * @param listener timeout listener
     */
    public void register(final TimeoutListener listener) {

        this.registered = true;
        this.callback = listener;
    }

    /**
     * @param force also cancel the timer and drop the listener
     */
    public void unregister(final boolean force) {
        this.registered = false;
        this.fired = false;
        Log.e("TAG", ">>>Value UNREGISTER<<<");
        // Without force, only the flags change and the timer keeps ticking unheard. With force,
        // the timer and listener are dropped until register and a reschedule build them again.
        if (force) {
            if (this.timer != null) {
                if (this.task != null) {
                    Log.e("TAG", "SUCCESS CANCEL>" + this.task.cancel());
                }
                this.timer.cancel();
                this.timer = null;
                this.callback = null;
            }
        }
    }

    public boolean hasFired() {
        return this.fired;
    }

    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }
}
