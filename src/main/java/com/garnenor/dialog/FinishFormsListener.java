/*
 * Starts the host form activity's save task when the finish image is tapped; the error panel
 * itself is not dismissed here.
 */
package com.garnenor.dialog;

import android.view.View;

import com.garnenor.homeloader.app.ZSFormViewActivity_Alternate;

class FinishFormsListener implements View.OnClickListener {
    final ErrorHandlerFragment fragment;

    FinishFormsListener(final ErrorHandlerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((ZSFormViewActivity_Alternate) fragment.getActivity()).startSaveTask();
    }
}
