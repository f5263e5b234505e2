/*
 * Shows a frameless panel with two image buttons over a ZSFormViewActivity_Alternate host. The
 * review button calls the host's onEmptyHook and closes the panel; the finish button starts the
 * host's save task and leaves the panel open.
 */
package com.garnenor.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garnenor.homeloader.R;

public class ErrorHandlerFragment extends DialogFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.errorhandler, container,
                false);
        ImageView reviewForms = (ImageView) dialogView.findViewById(R.id.reviewForms);
        ImageView finishForms = (ImageView) dialogView.findViewById(R.id.finishForms);
        reviewForms.setOnClickListener(new ReviewFormsListener(this));
        finishForms.setOnClickListener(new FinishFormsListener(this));
        return dialogView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The style must be set before super.onCreate so the dialog is built without a frame.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Panel);
        super.onCreate(savedInstanceState);
    }
}
