/*
 * Home screen of the loader. It shows connection, download and upload progress in a status line,
 * guards admin configuration behind a login, and hands off to the form view after a download or
 * when a signature session is complete. The StatusBase and DownloadCallback methods share
 * statusText, the loading spinner and isBusy, which is true while an upload or download runs. A
 * Submit intent starts a SignatureDataUploader, and uiHandler is passed to the uploader and the
 * error dialog. onCreate sets statusText before any status update, and onResume runs initViews
 * before a message can be hidden.
 */
package com.garnenor.homeloader.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnenor.broadcastReceivers.DownloadCallback;
import com.garnenor.broadcastReceivers.ReceiverRegistry;
import com.garnenor.dialog.CredentialDialogFragment;
import com.garnenor.dialog.ErrorDialogHelper;
import com.garnenor.homeloader.R;
import com.garnenor.homeloader.status.ConnectionStatus;
import com.garnenor.homeloader.status.StatusBase;
import com.garnenor.homeloader.utils.DebugLogger;
import com.garnenor.homeloader.utils.DeviceUtils;
import com.garnenor.homeloader.utils.PreferenceUtils;
import com.garnenor.pcdetect.DetectorLauncher;
import com.garnenor.progress.HtmlPageDownload;
import com.garnenor.signature2.SignatureSession;
import com.garnenor.tablet.IChapServiceStartup;
import com.garnenor.webPages.CrashHandler;
import com.garnenor.webPages.FileUtils;
import com.garnenor.webPages.PageLogger;

import java.util.Timer;
import java.util.TimerTask;

public class ZSHomeLoaderActivity extends FragmentActivity implements StatusBase, DownloadCallback, View.OnClickListener {
	/** Dialog Id for Login. **/
	static final int DIALOG_LOGIN = 1;
	/** Content of the login dialog, kept for onPrepareDialog (the dialog may not have installed it yet). **/
	private View loginView;

	static final String TAG = ZSHomeLoaderActivity.class.getSimpleName();

	/** Admin settings icon **/
	ImageView adminSettingsIcon;

	/** Login Dialog Fragment. **/
	private CredentialDialogFragment loginDialog;
	Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	/**
	 * Set by scheduleHideMessage and cleared again by hideMessage.
	 */
	private Timer messageTimer;
	private TimerTask messageTask;
	/**Help screen Layout. **/
	RelativeLayout helpScreenLayout;

	/** Status Text **/
	private TextView statusText;
	/**
	 * Looked up lazily by showLoadingProgress; hideLoadingProgress does nothing while it is null.
	 */
	private ImageView loadProgressView;
	private AnimationDrawable loadingAnimation;
	Timer wifiCheckTimer;
	TimerTask wifiCheckTask;
	/**
	 * Set by showHelpScreen; while it is false, onResume hides the help layout.
	 */
	boolean helpShown;
	/**
	 * Picks connected or disconnected text for progress state 9.
	 */
	boolean chapConnected;
	/** Wifi.. **/
	private WifiManager wifiManager;

	/**
	 * Within this class the handler receives what 6 with a login-failure text in arg1, what 7 with
	 * the connected text in arg1, and what 8 with an error string in obj.
	 */
	Handler uiHandler = new HomeLoaderHandler(this);

	/**
	 * Acquired in onCreate and released in onDestroy if it is still held.
	 */
	private WifiManager.MulticastLock multicastLock;

	/**
	 * Stays -1 until initViews reads td_first_boot, whose default is also -1; openConfiguration
	 * writes 0 only while it is -1.
	 */
	int firstBootState = -1;
	
	private ReceiverRegistry receiverRegistry;

	IChapServiceStartup chapService;
	ErrorDialogHelper errorDialog;
	SignatureDataUploader signatureUploader;
	TextView messageView;

	/**
	 * 3 second countdown started after the form view is launched.
	 */
	private CountDownTimer launchCountdown = new SessionTimeoutTimer(this,
			3000L, 1000L);
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Turns on auto-rotation system-wide; writing Settings.System needs the write-settings
		// permission.
		Settings.System.putInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);

		setContentView(R.layout.main);		
		
		// The CrashHandler becomes the default uncaught-exception handler only when its isCrashing
		// flag is set.
		if(CrashHandler.isCrashing) {
			Thread.UncaughtExceptionHandler myHandler = new CrashHandler(this);
			Thread.setDefaultUncaughtExceptionHandler(myHandler);
		}
		
		// init Logger
		 PageLogger.showAlert(this, "LOGGING STARTED: ");

		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		statusText = (TextView) findViewById(R.id.chapserver_state);
		statusText.setTextColor(Color.BLUE);
		adminSettingsIcon = (ImageView) findViewById(R.id.adminSettings);

		adminSettingsIcon.setOnClickListener(this);
		// State 5 shows the disconnected text, but only once setup is configured; statusText must
		// already be assigned.
		updatePageProgress(5, null);
		receiverRegistry = new ReceiverRegistry(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(fileWrittenReceiver,
				new IntentFilter("com.garnenor.homeloader.fileWritten"));

		errorDialog = new ErrorDialogHelper();
		HtmlPageDownload.setDownloading(false);
		DeviceUtils.keepScreenOn(this);

		// Services and receiver ids 2, 6, 1 and 7 start only after setup is configured;
		// onNewIntent does the same, plus id 8, when the flag is first set.
		if ((Boolean) PreferenceUtils.get(this,
				"SetUpConfigured", false)) {
			DetectorLauncher.startServices(this);
			
				receiverRegistry.register(2);
			
				receiverRegistry.register(6);
			    
			    receiverRegistry.register(1);
			    
			    receiverRegistry.register(7);	
		}

		// Acquire a multicast lock so that multicast packets are received
		WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		multicastLock = wifi.createMulticastLock("multicast.test");
		multicastLock.acquire();
	}

	ServiceConnection remoteConnection = new ChapServiceConnection(this);

	/**
	 * Registered in onResume and unregistered in onPause; unregistering a receiver that is not
	 * registered throws IllegalArgumentException, so the two must stay paired.
	 */
	private BroadcastReceiver intentReceiver = new AdminLoginReceiver(this);

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver fileWrittenReceiver = new FileWrittenReceiver();

	
	/** Dialog Used for Password **/
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		// Only DIALOG_LOGIN builds a dialog; any other id returns null.
		switch (id) {
		case DIALOG_LOGIN:
			LayoutInflater adbInflater = LayoutInflater.from(this);
            View dialogView = adbInflater.inflate(
                    R.layout.logindailog, null);
            // Kept so onPrepareDialog can reset the same fields each time the dialog is shown.
            loginView = dialogView;
            final EditText admin_name=(EditText)dialogView.findViewById(R.id.admin);
			final EditText password=(EditText)dialogView.findViewById(R.id.password);
			final String userName=Settings.System.getString(getContentResolver(), "td_uname");
			// With no stored admin name, the fixed default name is filled in and locked; otherwise
			// the stored name is shown and can be edited.
			if(TextUtils.isEmpty(userName)){
				admin_name.setText("siteadmin");
				admin_name.setEnabled(false);
				
			}else{
				admin_name.setText(userName);
				admin_name.setEnabled(true);
			}
			builder = new AlertDialog.Builder(this).setTitle(R.string.dlg_login_title)
					.setView(dialogView)
					.setCancelable(false)
					.setPositiveButton(R.string.btn_login,
							new LoginSubmitListener(this,admin_name, password))
					.setNegativeButton(R.string.btn_cancel,
							new NoOpDialogListener(this));


			dialog = builder.create();
			break;

		default:
			break;
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("Application Is Destroyed", "App Destroyed");
		receiverRegistry.unregister(6);
		receiverRegistry.unregister(2);
		receiverRegistry.unregister(1);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(fileWrittenReceiver);
		// The isHeld check stops a lock that was never acquired, or was already released, from
		// being released.
		if (multicastLock != null && multicastLock.isHeld()) {
			multicastLock.release();
		}
		// Ask the detection service to end
		Intent i = new Intent();
		i.setAction("com.garnenor.homeloader.app.EndDetectionService");
		sendBroadcast(i);

	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		boolean result = true;
		DebugLogger.debug(TAG, "key code >>> " + keyCode);

		// The camera key opens the login dialog, the back key is swallowed by returning true with
		// no action, and every other key gets default handling.
		if (keyCode == KeyEvent.KEYCODE_CAMERA) {
			DebugLogger.debug(TAG, "the power key was pressed");
			showDialog(DIALOG_LOGIN);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}
	
	
	/**
	 * This function will show the help screen with all the instructions
	 */
	private void showHelpScreen(final Intent intent) {
		PageLogger.showMessage(this, "Show Help Function ! ");
		if(adminSettingsIcon!=null){
			adminSettingsIcon.setVisibility(View.GONE);
		}
		
		// Only with an intent is the help page loaded, a wake lock taken and the exit button
		// wired; with null, only the layout is shown.
		if(intent!=null){
			PowerManager pManager=(PowerManager) getSystemService(Context.POWER_SERVICE);
			final PowerManager.WakeLock myWakeLock = pManager.newWakeLock(
					PowerManager.FULL_WAKE_LOCK
					     | PowerManager.ACQUIRE_CAUSES_WAKEUP
					     | PowerManager.ON_AFTER_RELEASE, "My Tag");
			
			
			// ACQUIRE_CAUSES_WAKEUP turns the screen on; the lock is not released here but is
			// handed to the exit button listener.
			myWakeLock.acquire();
			Button exit=(Button)findViewById(R.id.okHelp);
			
			final WebView helpWebView=(WebView)findViewById(R.id.helpScreenWebView);
			// Size stays 0x0 when no display is returned. Only a width of exactly 1280 loads the
			// 1280 page, so widths of 1200, 800 or 0 all load HelpPage1200.
			Point size = new Point(0, 0);
            Display display = getWindowManager().getDefaultDisplay();
            if (display != null) {
                display.getSize(size);

            }
        	if(size.x==1280){
        		helpWebView.loadUrl("file:///android_asset/HelpPage1280.html");
        	}else{
        		helpWebView.loadUrl("file:///android_asset/HelpPage1200.html");
        	}
                
			RelativeLayout.LayoutParams lp_button= (RelativeLayout.LayoutParams) exit.getLayoutParams();
			lp_button.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp_button.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			exit.setOnClickListener(new ReturnToActivityClickListener(this, helpWebView, intent, myWakeLock));
		}

		helpShown=true;
		if(helpScreenLayout==null){
			helpScreenLayout=(RelativeLayout)findViewById(R.id.helpScreen);
			
		}
		helpScreenLayout.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in );
		helpScreenLayout.setAnimation(animation);
	}
	
	/**
	 * Checks the entered admin credentials and opens the configuration screen when they match.
	 */
	void checkCredentials(String username,String password){
		String  storedUserName=Settings.System.getString(getContentResolver(), "td_uname");
		// Three paths are accepted. The fixed service account always works, and the fixed default
		// admin works only while no td_uname is stored. Otherwise the stored td_uname and
		// td_password must both match exactly. Each success dismisses the dialog before opening
		// configuration.
		if("serviceuser".equals(username) && "<SERVICE_PASSWORD>".equals(password)){
			dismissDialog(DIALOG_LOGIN);
			openConfiguration();
		}else{
			Message loginFailed=new Message();
			loginFailed.what=6;
			loginFailed.arg1=R.string.msg_login_failed;
			if(storedUserName==null){
				if(("siteadmin").equals(username) && "<ADMIN_PASSWORD>".equals(password)){
					dismissDialog(DIALOG_LOGIN);
					openConfiguration();
				}else{
					uiHandler.sendMessage(loginFailed);
				}
			}else{
				String uname=Settings.System.getString(getContentResolver(), "td_uname");
				String pass=Settings.System.getString(getContentResolver(), "td_password");
				// A missing td_password always fails the login.
				if(pass!= null && (pass.equals(password)) && uname.equals(username)){
					dismissDialog(DIALOG_LOGIN);
					openConfiguration();
				}else{
					uiHandler.sendMessage(loginFailed);
				}
			}
		}
	}
	
	/**
	 * Runs on every onResume: it reloads the fade animations, styles the message view and re-reads
	 * td_first_boot.
	 */
	private void initViews(){
		fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
		messageView = (TextView)findViewById(R.id.txt_msg);
		messageView.setBackgroundColor(Color.parseColor("#333333"));
		messageView.setTextColor(Color.WHITE);
		if(Build.DEVICE.equals("teton_ebook")) {
			
		}
		firstBootState = Settings.System.getInt(getContentResolver(), "td_first_boot", -1);
	}

	final void scheduleHideMessage(){
		// A new task is made only when none is pending. Passing an already scheduled task again
		// makes Timer.schedule throw IllegalStateException, which the catch prints. Each call uses
		// a fresh Timer that fires once after 2 seconds.
		if(messageTask == null){
			messageTask = new MessageDispatchTask(this);
		}
		messageTimer = new Timer();
		try{
			messageTimer.schedule(messageTask, 2000L);		
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void scheduleWifiCheck(){
		// Follows the same one-shot, 2-second pattern as scheduleHideMessage; nothing in this
		// class clears wifiCheckTask.
		if(wifiCheckTask == null){
			wifiCheckTask = new FirstBootCheckTask(this);
		}
		wifiCheckTimer = new Timer();
		try{
			wifiCheckTimer.schedule(wifiCheckTask, 2000L);		
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	final void hideMessage(){
		messageView.setVisibility(View.GONE);
		messageView.startAnimation(fadeOutAnimation);
		// Clearing both fields lets the next scheduleHideMessage build a fresh task.
		messageTask = null;
		messageTimer = null;
	}


	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	final boolean isBusy(){
		// A null uploader counts as no upload.
		return (signatureUploader != null && signatureUploader.isUploadUnderway()) || HtmlPageDownload.isDownloading();
	}
	
	private void showLoginDialog(){
		PageLogger.logEvent(TAG, "DISPLAY DIALOG");
		// Any earlier fragment tagged dialog is removed in the same transaction, so one login
		// fragment shows at a time.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
		loginDialog = new CredentialDialogFragment();
		loginDialog.show(ft, "dialog");
	}
	
	  @Override
	   protected void onPrepareDialog(int id, Dialog dialog)  
	   {  
		  // Runs before each show of the legacy dialog, always after onCreateDialog for the same
		  // id, so loginView is set. Unlike onCreateDialog, a stored name leaves the name field
		  // blank, and the password is always cleared.
		  switch (id) {  
		  	case DIALOG_LOGIN:
		  		EditText admin_name=(EditText)loginView.findViewById(R.id.admin);
				EditText password=(EditText)loginView.findViewById(R.id.password);
				if(TextUtils.isEmpty(Settings.System.getString(getContentResolver(), "td_uname"))){
					admin_name.setText("siteadmin");
					admin_name.setEnabled(false);
					
				}else{
					admin_name.setText("");
					admin_name.setEnabled(true);
				}
				
				password.setText("");
		  	}   
	      super.onPrepareDialog(id, dialog);  
	  }

	 
	 
	@Override
	protected void onNewIntent(Intent intent) {
		PageLogger.showAlert(this, "Its New Intent :" + intent);
		// Three cases are keyed on the extras. SetUpConfigured persists the flag and starts
		// services with receiver ids 2, 6, 1, 7 and 8. Submit starts an upload. Anything else
		// hides the spinner and shows state 9.
		if (intent.getBooleanExtra("SetUpConfigured", false)) {
			PreferenceUtils.put(ZSHomeLoaderActivity.this,
					"SetUpConfigured", true);
			DetectorLauncher.startServices(this);
				
				receiverRegistry.register(2);
				
				receiverRegistry.register(6);
				
				receiverRegistry.register(1);
				
				receiverRegistry.register(7);
				
				receiverRegistry.register(8);	
			
		} else if (intent.getBooleanExtra(
				"Submit", false)) {
			
			if(helpScreenLayout == null){
				helpScreenLayout = (RelativeLayout)findViewById(R.id.helpScreen);
			}
			helpScreenLayout.setVisibility(View.GONE);
			
			PageLogger.showAlert(this, "Inside POST FORM DATA Is Help Screen Visible :" + helpScreenLayout.getVisibility());
			
			showLoadingProgress();
			updatePageProgress(7, null);
			// page_count defaults to 0 when absent; the new uploader replaces any earlier one, and
			// isBusy follows it from here.
			signatureUploader = new SignatureDataUploader(this, uiHandler, statusText, intent.getIntExtra("page_count", 0));
			String url = intent.getStringExtra("authority_url");
			signatureUploader.init(url, this);
		} else {
			hideLoadingProgress();
			updatePageProgress(9, null);
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		
		this.unregisterReceiver(intentReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageLogger.showAlert(this, "Is Loading Error Underway :"
				+ isBusy());
		if(!helpShown){
			if(helpScreenLayout==null){
				helpScreenLayout=(RelativeLayout)findViewById(R.id.helpScreen);
			}
			helpScreenLayout.setVisibility(View.GONE);
		}
		
		
		if ((Boolean) PreferenceUtils.get(this,
				"SetUpConfigured", false)
				&& loginDialog!=null && loginDialog.isDialogShowing()) {
			loginDialog.dismiss();
		}

		// While busy, the spinner comes back with state 8; otherwise it is hidden.
		if (isBusy()) {
			showLoadingProgress();
			updatePageProgress(8, null);
		}else{
			hideLoadingProgress();
		}		
		// This is to get the UI fade effect
		initViews();
		DeviceUtils.warnIfDontKeepActivities(this);
		IntentFilter i = new IntentFilter();
		i.addAction("com.garnenor.intent.action.SHOW_ADMIN_LOGIN");
		this.registerReceiver(this.intentReceiver, i);

		Intent it = new Intent("com.android.action.HIDE_BAR");
		sendBroadcast(it);
		
	
		// && binds tighter than ||, so the test reads: login showing, or setup configured. Wi-Fi
		// is then checked only when it is not enabled; with neither condition, the login fragment
		// is shown.
		if(loginDialog!=null && loginDialog.isDialogShowing() || (Boolean) PreferenceUtils.get(ZSHomeLoaderActivity.this, "SetUpConfigured", false)){
			if(wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED ){
				scheduleWifiCheck();
			}
		}else{
			showLoginDialog();
		}

		// A completed signature brings the form view back to the front, but only while no upload
		// or download runs.
		if(SignatureSession.getInstance().isSignatureComplete() && !isBusy()){
			PageLogger.showAlert(this, "LAUNCHING FORM VIEW ");
			Intent formIntent = new Intent(getBaseContext(), ZSFormViewActivity_Alternate.class);
			formIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(formIntent);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void onBackPressed() {
	}
	
	
	//---------- State Callback Methods ----------
	
	
	@Override
	public void updatePageProgress(final int state, final int[] data) {
		// Status text changes only after setup is configured; unlisted states are ignored.
		if ((Boolean) PreferenceUtils.get(ZSHomeLoaderActivity.this,
				"SetUpConfigured", false)) {
			switch (state) {
			case 5:
				statusText.setText(ConnectionStatus.disconnectedText);
				break;
			case 9:
				if (chapConnected) {
					statusText.setText(ConnectionStatus.connectedText);
				} else {
					statusText.setText(ConnectionStatus.disconnectedText);
				}
				break;
			case 3:
				statusText.setText("Download Started");
				break;
			
			case 1:
				statusText.setText("Download Complete");
				break;
			
			case 4:
				// States 4 and 11 need exactly two values: {3, 10} shows Downloading : 3/10, while
				// null or any other length leaves the text unchanged.
				if (data != null && data.length == 2) {
					statusText.setText("Downloading : " + data[0] + "/" + data[1]);
				}
				break;
			case 7:
				statusText.setText("Upload Started");
				break;
			case 11:
				if (data != null && data.length == 2) {
					statusText.setText("Uploading : " + data[0] + "/" + data[1]);
				}
				break;
			case 2:
				statusText.setText("Download Error");
				break;
			case 8:
				statusText.setText("Loading ...");
				break;
			case 10:
				statusText.setText(ConnectionStatus.connectedText);
				break;
			}
		}

	}

	@Override
	public void onDownloaded(Bundle bundle) {
		Intent intent = new Intent(ZSHomeLoaderActivity.this, ZSFormViewActivity_Alternate.class);
		
		PageLogger.showMessage(ZSHomeLoaderActivity.this, "SHOWING HELP SCREEN " + bundle.getBoolean("show_help", false));
		hideLoadingProgress();
		intent.putExtra("DownloadedData", bundle);
		
		// Without the help flag, the form view starts with a slide transition and the 3-second
		// countdown begins. With it, the session is marked finished and the same intent goes to
		// the help screen's exit button.
		if (!bundle.getBoolean("show_help", false)) {
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right_nofade, R.anim.slide_out_left_nofade);
			launchCountdown.start();
		}else{
			SignatureSession.getInstance().setFinished();
			showHelpScreen(intent);
		}
	}

	@Override
	public void showError(boolean shouldHandle, String message) {
		if(shouldHandle){
			errorDialog.showWithHandler(this, message, uiHandler);
		}else{
			errorDialog.show(this, message);
		}
	}

	@Override
	public void updateStatus(String status) {
		try{
			// Status updates are ignored while busy so progress text is not overwritten; a
			// NullPointerException here is swallowed.
			if(!isBusy()){
				statusText.setText(status);
			}
		}catch(NullPointerException ex){
			
		}
		
	}

	@Override
	public void onNetworkLost() {
		// Only an upload in progress turns a lost network into error message what 8.
		if(signatureUploader != null && signatureUploader.isUploadUnderway()){
			Message errorMessage = new Message();
			errorMessage.what = 8;
			errorMessage.obj ="Network Error ! Please Check Your Network Connection.";
			uiHandler.sendMessage(errorMessage);
		}
	}

	@Override
	public void showLoadingProgress() {
		if(loadProgressView == null){
			loadProgressView = (ImageView)findViewById(R.id.load_progress);
		}
		adminSettingsIcon.setVisibility(View.INVISIBLE);
		// The background must be set before getBackground is cast to AnimationDrawable and
		// started; the spinner's parent is the layout made visible.
		loadProgressView.setBackgroundResource(R.drawable.loading_frame_animation);
		View layout = (View) loadProgressView.getParent();
		layout.setVisibility(View.VISIBLE);
		loadingAnimation = (AnimationDrawable) loadProgressView.getBackground();			
		loadingAnimation.start();
	}

	@Override
	public void dismissError() {
		errorDialog.dismiss();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void restartApp() {
		// Deletes stored files and stops the spinner. It then notifies any uploader of the
		// relaunch and drops it, so isBusy no longer sees it, hides help and posts the connected
		// status as what 7.
		FileUtils.deleteAllFiles(this);
		hideLoadingProgress();
		if(signatureUploader != null){
			signatureUploader.notifyAppRelaunch();
			signatureUploader = null;
		}
		if(helpScreenLayout != null){
			helpScreenLayout.setVisibility(View.GONE);
		}
		Message connected = new Message();
		connected.what = 7;
		connected.arg1 = R.string.status_connected;
		uiHandler.sendMessage(connected);
		
	}

	@Override
	public Handler getHandler() {
		return uiHandler;
	}

	public void openConfiguration() {
		// Only a never-set first-boot value is replaced by 0; firstBootState itself stays -1 until
		// the next initViews.
		if (firstBootState == -1) {
			Settings.System.putInt(this.getContentResolver(), "td_first_boot", 0);
		}
		
		Intent intent = new Intent();
		intent.setClassName(this.getApplicationContext(),
				ZSConfigurationActivity.class.getName());
		startActivity(intent);
	}

	public void hideLoadingProgress() {
		// Does nothing until showLoadingProgress has looked up the view; otherwise it shows the
		// admin icon again and stops the frame animation.
		if (loadProgressView != null) {
			adminSettingsIcon.setVisibility(View.VISIBLE);
			View layout = (View) loadProgressView.getParent();
			layout.setVisibility(View.GONE);
			loadingAnimation = (AnimationDrawable) loadProgressView.getBackground();
			loadingAnimation.stop();
			loadProgressView.clearAnimation();
		}
	}

	@Override
	public void onClick(final View v) {
		if (v == adminSettingsIcon) {
			showLoginDialog();
		}
	}
	
}
