/*
 * Dialog button listener that reads the name and password fields at click time and passes both
 * strings, untrimmed, to the home loader activity's checkCredentials.
 */
package com.garnenor.homeloader.app;

import android.content.DialogInterface;
import android.widget.EditText;

class LoginSubmitListener implements DialogInterface.OnClickListener {
    LoginSubmitListener(ZSHomeLoaderActivity activity, EditText nameInput, EditText passwordInput) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.passwordInput = passwordInput;
    }

    final ZSHomeLoaderActivity activity;
    
    private final EditText nameInput;
    private final EditText passwordInput;
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so every button using this listener submits the
        // credentials.
        String username = nameInput.getText().toString();
        String password = passwordInput.getText().toString();
        activity.checkCredentials(username, password);
    }
}
