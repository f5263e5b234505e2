/*
 * Shows a modal progress dialog built from the progressbar layout. Call setMessageVisible before
 * the view is created, because onCreateView reads the flag only once to show or hide the message
 * and its background.
 */
package com.garnenor.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnenor.homeloader.R;

public class ProgressDialogFragment extends DialogFragment {
	/**
	 * Cleared in onCreate and by ProgressDismissListener.
	 */
	boolean showing;
	private boolean messageVisible;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View progress = inflater.inflate(R.layout.progressbar, container,
				false);
		TextView background = (TextView) progress
				.findViewById(R.id.progressbar_txv_background);
		TextView message = (TextView) progress
				.findViewById(R.id.progressbar_txv_message);
		if (messageVisible) {
			background.setVisibility(View.VISIBLE);
			message.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the space of both views, so the layout size is the same in both
			// modes.
			background.setVisibility(View.INVISIBLE);
			message.setVisibility(View.INVISIBLE);
		}
		return progress;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		showing = false;
		setStyle(STYLE_NO_TITLE, R.style.NewDialog);
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Along with ProgressKeyListener, this keeps the user from closing the dialog; only code
		// can dismiss it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new ProgressDismissListener(this));
		dialog.setOnKeyListener(new ProgressKeyListener(this));
		return dialog;
	}

	public void setMessageVisible(final boolean visible) {
		messageVisible = visible;
	}
}
