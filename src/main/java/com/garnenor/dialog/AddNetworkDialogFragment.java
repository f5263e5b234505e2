/*
 * Runs a two-step dialog for adding a Wi-Fi network. The Add button saves the typed SSID with the
 * chosen security type and no password. If the range checker then reports that SSID as in range,
 * the same dialog switches to a Connect step that asks for a password and starts a WifiEnableTask.
 * The task reports back through onResult, which dismisses the dialog on success. Call setHandler
 * and setRangeChecker before the buttons are used, because the click handler passes both values
 * on.
 */
package com.garnenor.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garnenor.homeloader.R;
import com.garnenor.homeloader.app.ZSConfigurationActivity;
import com.garnenor.homeloader.utils.WifiAdmin;
import com.garnenor.homeloader.utils.WifiConnector;
import com.garnenor.homeloader.utils.WifiEnableListener;
import com.garnenor.homeloader.utils.WifiEnableTask;

public class AddNetworkDialogFragment extends DialogFragment implements
		View.OnClickListener, WifiEnableListener {

	/**
	 * Package-private so PasswordVisibilityListener can switch this field's input type.
	 */
	EditText passwordEdit;
	private EditText ssidEdit;
	private Spinner securitySpinner;
	private Button addButton;
	private Button cancelButton;
	private Button connectButton;
	private CheckBox showPasswordCheck;
	private TextView passwordLabel;
	/**
	 * Non-null while a connection attempt runs; it blocks a second attempt until onResult clears
	 * it.
	 */
	private WifiEnableTask connectTask;
	/**
	 * Set true when the view is created and cleared on dismissal; package-private so
	 * AddNetworkDismissListener can clear it too.
	 */
	boolean showing;
	private Handler handler;
	/**
	 * May stay null; then every added network is treated as out of range and the dialog closes
	 * after saving.
	 */
	private WifiAdmin rangeChecker;

	public boolean isShowing() {
		return showing;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		showing = true;
		View dialogView = inflater.inflate(R.layout.addnetworkdialog,
				container, false);
		passwordEdit = (EditText) dialogView
				.findViewById(R.id.addNetwork_edt_password);
		passwordLabel = (TextView) dialogView
				.findViewById(R.id.addNetwork_txv_password);
		ssidEdit = (EditText) dialogView
				.findViewById(R.id.addNetwork_edt_networkSsid);
		showPasswordCheck = (CheckBox) dialogView
				.findViewById(R.id.addNetwork_chk_showPassword);
		showPasswordCheck
				.setOnCheckedChangeListener(new PasswordVisibilityListener(this));
		securitySpinner = (Spinner) dialogView
				.findViewById(R.id.addNetwork_spinner_security);
		this.cancelButton = (Button) dialogView
				.findViewById(R.id.addNetwork_btn_cancel);
		addButton = (Button) dialogView.findViewById(R.id.addNetwork_btn_add);
		connectButton = (Button) dialogView
				.findViewById(R.id.addNetwork_btn_connect);
		cancelButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		connectButton.setOnClickListener(this);
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter
				.createFromResource(getActivity(), R.array.security,
						android.R.layout.simple_spinner_item);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		securitySpinner.setAdapter(spinnerAdapter);
		return dialogView;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		showing = false;
		// The style has to be set before onCreateDialog builds the dialog, which is why it is set
		// here.
		setStyle(STYLE_NO_TITLE, R.style.dialog_light);
		super.onCreate(savedInstanceState);
	}

	public void setHandler(final Handler handler) {
		this.handler = handler;
	}

	public void setRangeChecker(final WifiAdmin rangeChecker) {
		this.rangeChecker = rangeChecker;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Together with the back-key listener, these settings mean the dialog closes only when the
		// buttons or onResult call dismiss.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new AddNetworkKeyListener(this));
		dialog.setOnDismissListener(new AddNetworkDismissListener(this));
		return dialog;

	}

	/**
	 * The library puts the fragment itself in place of the dialog's dismiss listener, so the
	 * showing flag is cleared here.
	 */
	@Override
	public void onDismiss(final DialogInterface dialog) {
		showing = false;
		super.onDismiss(dialog);
	}

	@Override
	public void onResult(final boolean success) {
		// Cleared on failure too, so the user can press Connect again.
		this.connectTask = null;
		if (success)
			dismiss();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(final View view) {
		if (view == addButton) {
			// Both checks are needed: three spaces have length 3 but trim to 0, so that input gets
			// the SSID toast.
			if (ssidEdit.length() > 0
					&& ssidEdit.getText().toString().trim().length() > 0) {
				// Saves the untrimmed SSID with a null password; the password is only asked for in
				// the Connect step.
				WifiConnector.saveNetwork(ssidEdit.getText().toString(),
						(String) securitySpinner.getSelectedItem(), null, getActivity());
				if (getActivity() instanceof ZSConfigurationActivity)
					((ZSConfigurationActivity) getActivity()).refreshWifiList();
				if (rangeChecker != null
						&& rangeChecker.isInRange(ssidEdit.getText().toString())) {
					// Turns the same dialog into its Connect step instead of opening a new one.
					addButton.setVisibility(View.GONE);
					connectButton.setVisibility(View.VISIBLE);
					passwordLabel.setVisibility(View.VISIBLE);
					passwordEdit.setVisibility(View.VISIBLE);
					showPasswordCheck.setVisibility(View.VISIBLE);
				} else {
					// The network stays saved even though the dialog closes here.
					Toast.makeText(getActivity(), "Added network not in Range!",
							Toast.LENGTH_SHORT).show();
					dismiss();
				}
			} else
				Toast.makeText(getActivity(), "Add a valid network SSID.",
						Toast.LENGTH_SHORT).show();
		} else if (view == cancelButton) {
			dismiss();
		} else if (view == connectButton) {
			// An empty password is ignored without any message.
			if (passwordEdit.length() > 0) {
				// Taps that arrive while a task is still running are dropped.
				if (connectTask == null) {
					connectTask = new WifiEnableTask(getActivity(), rangeChecker, handler);
					connectTask.setListener(this);
					connectTask.execute(new String[] {ssidEdit.getText().toString(),
							passwordEdit.getText().toString()});
				}
			}
		}
	}
}
