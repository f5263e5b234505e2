/*
 * Countdown that marks the shared signature session finished once its full duration has passed;
 * ticks do nothing, so the interval only sets how often the empty callback runs.
 */
package com.garnenor.homeloader.app;

import android.os.CountDownTimer;

import com.garnenor.signature2.SignatureSession;

class SessionTimeoutTimer extends CountDownTimer {
    SessionTimeoutTimer(ZSHomeLoaderActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    final ZSHomeLoaderActivity activity;

    /* (non-Javadoc)
     * @see android.os.CountDownTimer#onFinish()
     */
    @Override
    public void onFinish() {
    	// If the timer is cancelled before it ends, this never runs and the session stays
    	// unfinished.
    	SignatureSession.getInstance().setFinished();
    }

    /* (non-Javadoc)
     * @see android.os.CountDownTimer#onTick(long)
     */
    @Override
    public void onTick(long millisUntilFinished) {
    }
}
