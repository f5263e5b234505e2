package com.garnenor.homeloader.app;

import android.widget.CompoundButton;

class PasswordToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ZSConfigurationActivity activity;

    PasswordToggleListener(final ZSConfigurationActivity zsConfigurationActivity) {
        this.activity = zsConfigurationActivity;
    }

    /**
     * Checked shows the key as plain text (visible password variation of the text class);
     * unchecked masks it again.
     */
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        if (b) {
            this.activity.pskField.setInputType(145);
            //0x90 + 0x01
        } else {
            this.activity.pskField.setInputType(129);
            //0x80 + 0x01
        }
        // Puts the cursor back at the end of the text after the input type changes.
        this.activity.pskField.setSelection(this.activity.pskField.length());
    }
}
