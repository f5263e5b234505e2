/*
 * Clears the credential fragment's dialogShowing flag when it is invoked as a dialog's dismiss
 * listener.
 */
package com.garnenor.dialog;

import android.content.DialogInterface;

class CredentialDismissListener implements DialogInterface.OnDismissListener {
    final CredentialDialogFragment fragment;

    CredentialDismissListener(final CredentialDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        fragment.dialogShowing = false;
    }
}
