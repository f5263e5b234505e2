/*
 * Shows a login dialog that compares the typed user name and password with the device credentials
 * stored in preferences. onCreateView loads the stored values and wires CredentialSubmitListener
 * and CredentialCancelListener, and those listeners read and write the package-private flags here.
 * Call setSetupMode before the view is created. Both onCreateView and the listeners branch on that
 * flag, and it decides which host activity type the submit listener casts to.
 */
package com.garnenor.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.garnenor.homeloader.R;
import com.garnenor.homeloader.app.ZSConfigurationActivity;
import com.garnenor.homeloader.status.StatusBase;
import com.garnenor.homeloader.utils.PreferenceUtils;
import com.garnenor.webPages.PageLogger;

public class CredentialDialogFragment extends DialogFragment implements
        StatusBase {

    /**
     * Set in onCreateView and cleared by CredentialDismissListener.
     */
    boolean dialogShowing;
    boolean setupMode;
    boolean authenticated;
    private String adminUser;
    private String adminPassword;

    /**
     * The user name is compared ignoring case and the password exactly, so HomeAdmin passes for a
     * stored homeadmin, but a password typed with different letter case fails.
     */
    private boolean matchesCredentials(final EditText usernameEdit,
                                       final EditText passwordEdit) {
        if (usernameEdit.getText().toString().equalsIgnoreCase(adminUser)
                && passwordEdit.getText().toString()
                .equals(adminPassword))
            return true;
        else
            return false;
    }

    public boolean isDialogShowing() {
        return dialogShowing;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.credentialdialog,
                container, false);
        adminUser = (String) PreferenceUtils
                .get(getActivity(), "deviceUserName", "homeadmin");
        adminPassword = (String) PreferenceUtils.get(getActivity(),
                "devicePassword", "YOUR_DEFAULT_PASSWORD");
        final EditText usernameEdit = (EditText) dialogView
                .findViewById(R.id.admin);
        final EditText passwordEdit = (EditText) dialogView
                .findViewById(R.id.password);
        // Before setup is configured, the fields are prefilled with the stored values, so one tap
        // on Submit passes. Afterwards, in setup mode, the configuration screen's content is
        // hidden until a successful submit shows it again.
        if (!((Boolean) PreferenceUtils.get(getActivity(), "SetUpConfigured", false))) {
            usernameEdit.setText(adminUser);
            passwordEdit.setText(adminPassword);
        } else {
            if (setupMode)
                ((ZSConfigurationActivity) getActivity()).hideScrollChild();
        }
        final Button submitButton = (Button) dialogView
                .findViewById(R.id.submit);
        final Button cancelButton = (Button) dialogView
                .findViewById(R.id.cancel);
        submitButton.setOnClickListener(new CredentialSubmitListener(this, usernameEdit, passwordEdit));
        dialogShowing = true;
        cancelButton.setOnClickListener(new CredentialCancelListener(this));
        return dialogView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        dialogShowing = false;
        setStyle(STYLE_NO_TITLE, R.style.dialog_light);
        super.onCreate(savedInstanceState);
    }

    public boolean checkCredentials(final EditText usernameEdit,
                                    final EditText passwordEdit) {
        // If either field is empty the check fails at once, with no logging and no comparison.
        if (usernameEdit.length() == 0 || passwordEdit.length() == 0)
            return false;
        else {
            PageLogger.showMessage(
                    getActivity(),
                    "Username: " + usernameEdit.getText());
            return matchesCredentials(usernameEdit,
                    passwordEdit);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Because the dialog is not cancelable and CredentialKeyListener swallows back, it closes
        // only when code calls dismiss.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new CredentialDismissListener(this));
        dialog.setOnKeyListener(new CredentialKeyListener(this));
        return dialog;
    }

    public void setSetupMode(final boolean setupMode) {
        this.setupMode = setupMode;
    }
}
