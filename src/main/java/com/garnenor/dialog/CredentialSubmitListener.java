/*
 * Handles the credential dialog's Submit button by checking the typed values through the fragment
 * and then acting according to the mode.
 */
package com.garnenor.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garnenor.homeloader.app.ZSConfigurationActivity;
import com.garnenor.homeloader.app.ZSHomeLoaderActivity;

class CredentialSubmitListener implements View.OnClickListener {
    final CredentialDialogFragment fragment;

    CredentialSubmitListener(final CredentialDialogFragment fragment, final EditText usernameEdit, EditText passwordEdit) {
        this.fragment = fragment;
        this.usernameEdit = usernameEdit;
        this.passwordEdit = passwordEdit;
    }

    private final EditText usernameEdit;
    private final EditText passwordEdit;

    @Override
    public void onClick(final View v) {
        // In setup mode the host must be ZSConfigurationActivity, whose content is shown before
        // the dialog closes. Otherwise the host must be ZSHomeLoaderActivity, which opens
        // configuration while this dialog stays open. Failing credentials in either mode end at
        // the toast.
        if (fragment.setupMode
                && fragment.checkCredentials(usernameEdit, passwordEdit)) {
            ((ZSConfigurationActivity) fragment.getActivity()).showScrollChild();
            fragment.dismiss();

        } else if (fragment.checkCredentials(usernameEdit, passwordEdit)) {
            ((ZSHomeLoaderActivity) fragment.getActivity()).openConfiguration();
        } else {
            Toast.makeText(
                    fragment.getActivity(),
                    "Please enter valid credentials.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
