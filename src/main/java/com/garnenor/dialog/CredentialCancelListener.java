/*
 * Handles the credential dialog's Cancel button. It always dismisses the dialog, and it also
 * finishes the host activity when setup is not yet configured or the dialog runs in setup mode.
 */
package com.garnenor.dialog;

import android.view.View;

import com.garnenor.homeloader.utils.PreferenceUtils;

class CredentialCancelListener implements View.OnClickListener {

    final CredentialDialogFragment fragment;

    CredentialCancelListener(final CredentialDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        fragment.dismiss();
        if (!((Boolean) PreferenceUtils
                .get(fragment.getActivity(), "SetUpConfigured",
                        false))
                || fragment.setupMode) {
            fragment.getActivity().finish();
            if (fragment.setupMode) {
                // The fragment is marked authenticated only in setup mode, after the activity has
                // been told to finish.
                fragment.authenticated = true;
            }
        }
    }
}
