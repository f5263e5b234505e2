/*
 * Switches pskField between visible and masked text as the checkbox changes, keeping the text
 * class in both states.
 */
package com.garnenor.homeloader.app;

import android.text.InputType;
import android.widget.CompoundButton;

class PasswordToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ZSConfigurationActivity activity;

    PasswordToggleListener(final ZSConfigurationActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        if (isChecked) {
            this.activity.pskField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            this.activity.pskField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Places the cursor after the last character so typing continues at the end.
        this.activity.pskField.setSelection(this.activity.pskField.length());
    }
}
