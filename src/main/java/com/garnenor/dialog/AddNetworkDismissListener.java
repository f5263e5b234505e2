/*
 * Clears the add-network fragment's showing flag when it is invoked as a dialog's dismiss
 * listener.
 */
package com.garnenor.dialog;

import android.content.DialogInterface;

class AddNetworkDismissListener implements
		DialogInterface.OnDismissListener {
	final AddNetworkDialogFragment fragment;

	AddNetworkDismissListener(final AddNetworkDialogFragment fragment) {
		this.fragment = fragment;

	}

	@Override
	public void onDismiss(final DialogInterface dialogInterface) {
		fragment.showing = false;
	}
}
