package com.garnenor.homeloader.app;

import java.util.TimerTask;

/**
 * Timer task that asks the UI handler to hide the message.
 */
class MessageDispatchTask extends TimerTask {
    MessageDispatchTask(ZSHomeLoaderActivity activity) {
        super();
        this.activity = activity;
    }

    final ZSHomeLoaderActivity activity;

    @Override
    public void run() {
        // Runs on the timer thread, so hiding is handed to the UI handler as message 3.
        activity.uiHandler.sendEmptyMessage(3);
    }
}
