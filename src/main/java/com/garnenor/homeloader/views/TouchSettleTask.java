/*
 * Started on touch release, it waits until the scroll offset holds still and then clears both busy
 * flags. onTouchEvent has already set submitting, so onPreExecute sets only settling.
 */
package com.garnenor.homeloader.views;

import android.os.AsyncTask;

import com.garnenor.homeloader.app.ZSFormViewActivity_Alternate;

class TouchSettleTask extends AsyncTask<Void, Void, Void> {
	
	final CustomScrollView scrollView;
	
	TouchSettleTask(CustomScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Same 100 ms sampling loop: it returns once verticalScroll is unchanged across one wait.
		while (scrollView.lastScroll - scrollView.verticalScroll != 0){
			scrollView.lastScroll = scrollView.verticalScroll;
			synchronized(Thread.currentThread()){
			    try {
					Thread.currentThread().wait(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	    ZSFormViewActivity_Alternate.submitting = false;
	    scrollView.settling = false;
	}
	
	@Override
	protected void onPreExecute(){
	    scrollView.settling = true;
	}
}
