/*
 * Closes the plain error alert on OK and clears the helper's reference, so the next show starts
 * from an empty field.
 */
package com.garnenor.dialog;

import android.content.DialogInterface;

class ErrorOkListener implements DialogInterface.OnClickListener {
    final ErrorDialogHelper helper;

    ErrorOkListener(final ErrorDialogHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        if (helper.dialog != null) {
            helper.dialog.dismiss();
            helper.dialog = null;
        }
    }
}
