/*
 * Handles the Reset button of the error alert: it closes the alert, starts a DownloadThread with
 * the context, an empty string and 3, and clears the helper's reference.
 */
package com.garnenor.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.garnenor.progress.DownloadThread;

class ErrorResetListener implements DialogInterface.OnClickListener {

    final ErrorDialogHelper helper;
    private final Context context;

    ErrorResetListener(final ErrorDialogHelper helper, final Context context) {
        this.helper = helper;
        this.context = context;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        helper.dialog.dismiss();
        new DownloadThread(
                context, "", 3).start();
        helper.dialog = null;
    }

}
