/*
 * Clears the progress fragment's showing flag when it is invoked as a dialog's dismiss listener.
 */
package com.garnenor.dialog;

import android.content.DialogInterface;

class ProgressDismissListener implements DialogInterface.OnDismissListener {
	final ProgressDialogFragment dialog;

	ProgressDismissListener(final ProgressDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(final DialogInterface dialogInterface) {
		dialog.showing = false;
	}
}
