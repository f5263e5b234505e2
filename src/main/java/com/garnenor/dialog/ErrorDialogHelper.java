/*
 * Keeps at most one modal error alert at a time. Each show call dismisses any previous alert
 * before building a new one, and the button listeners clear the shared field when they close the
 * alert.
 */
package com.garnenor.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

public class ErrorDialogHelper {
    /**
     * Package-private so the button listeners can dismiss the alert and null this field.
     */
    AlertDialog dialog;

    private void buildDialog(final Context context, final String message) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new AlertDialog.Builder(context).create();
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle("Error");
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void show(final Context context, final String message) {
        buildDialog(context, message);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new ErrorOkListener(this));
        dialog.show();
    }

    public void showWithHandler(final Context context,
                                final String message, final Handler handler) {
        buildDialog(context, message);
        // Both buttons close the alert; only NO reports back through the handler.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Reset", new ErrorResetListener(this, context));
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "NO", new ErrorNoListener(this, handler));
        dialog.show();
    }
}
