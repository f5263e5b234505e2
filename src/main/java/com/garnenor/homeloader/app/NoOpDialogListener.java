/*
 * Dialog button listener whose click does nothing; it keeps a reference to the home loader
 * activity but ignores both the dialog and the button.
 */
package com.garnenor.homeloader.app;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    NoOpDialogListener(ZSHomeLoaderActivity activity) {
        this.activity = activity;
    }

    final ZSHomeLoaderActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
