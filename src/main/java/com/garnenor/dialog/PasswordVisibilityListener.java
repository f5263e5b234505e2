/*
 * Switches the add-network password field between visible and masked text whenever the
 * show-password box changes.
 */
package com.garnenor.dialog;

import android.text.InputType;
import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {

	final AddNetworkDialogFragment fragment;

	PasswordVisibilityListener(final AddNetworkDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		if (isChecked)
			fragment.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		else
			fragment.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Moves the cursor to the end, for example to position 8 for an eight-character password,
		// because changing the input type can move it.
		fragment.passwordEdit.setSelection(fragment.passwordEdit.length());
	}
}
