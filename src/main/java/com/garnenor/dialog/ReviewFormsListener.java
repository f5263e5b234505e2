/*
 * Calls the host form activity's onEmptyHook when the review image is tapped, then closes the
 * error panel.
 */
package com.garnenor.dialog;

import android.view.View;

import com.garnenor.homeloader.app.ZSFormViewActivity_Alternate;

class ReviewFormsListener implements View.OnClickListener {
    final ErrorHandlerFragment fragment;

    ReviewFormsListener(final ErrorHandlerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((ZSFormViewActivity_Alternate) fragment.getActivity()).onEmptyHook();
        fragment.dismiss();
    }
}
