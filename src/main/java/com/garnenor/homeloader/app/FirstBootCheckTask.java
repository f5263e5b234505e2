package com.garnenor.homeloader.app;

import android.os.Message;

import com.garnenor.homeloader.R;
import com.garnenor.homeloader.utils.DebugLogger;

import java.util.TimerTask;

/**
 * Timer task that shows the login dialog on the first bootup of the device,
 * otherwise the configuration tip.
 */
class FirstBootCheckTask extends TimerTask {
    FirstBootCheckTask(ZSHomeLoaderActivity activity) {
        super();
        this.activity = activity;
    }

    final ZSHomeLoaderActivity activity;

    public void run() {
        // firstBootState -1 marks the first bootup: message 4 opens the login dialog, otherwise
        // message 1 shows the configuration tip resource.
        if(activity.firstBootState==-1){
            activity.uiHandler.sendEmptyMessage(4);
            DebugLogger.debug(ZSHomeLoaderActivity.TAG, "show login dialog, because device first bootup");
        }else{
            Message message = new Message();
            message.what = 1;
            message.arg1 = R.string.msg_config_tips;
            activity.uiHandler.sendMessage(message);
        }
    }
}
