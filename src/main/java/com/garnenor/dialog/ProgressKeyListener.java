/*
 * Key listener for the progress dialog that logs each key code and swallows back, so the wait
 * cannot be skipped.
 */
package com.garnenor.dialog;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

class ProgressKeyListener implements DialogInterface.OnKeyListener {
	final ProgressDialogFragment dialog;

	ProgressKeyListener(final ProgressDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
		Log.e("KEY PRESS", "Key Press: " + keyCode);
		// Consume the back key so the dialog cannot be closed with it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e("KEY PRESS", "Key Press: IS BACK PRESS " + keyCode);
			return true;
		}
		// Other keys get the dialog's default handling.
		return false;
	}
}
