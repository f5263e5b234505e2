/*
 * Handles the NO button of the error alert. It sends a message with code 14 to the handler when
 * one was given, then closes the alert and clears the helper's reference.
 */
package com.garnenor.dialog;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

class ErrorNoListener implements DialogInterface.OnClickListener {

    final ErrorDialogHelper helper;
    private final Handler handler;

    ErrorNoListener(final ErrorDialogHelper helper, final Handler handler) {
        this.helper = helper;
        this.handler = handler;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        // A null handler only skips the message; the alert is still closed.
        if (handler != null) {
            Message msg = new Message();
            msg.what = 14;
            handler.sendMessage(msg);
        }
        if (helper.dialog != null) {
            helper.dialog.dismiss();
            helper.dialog = null;
        }
    }

}
