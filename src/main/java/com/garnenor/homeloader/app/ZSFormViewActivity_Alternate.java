/*
 * Hosts a paged form that is shown in a web view with a sketch overlay for signatures, and drives
 * page moves, restores, saves and timeouts through one background SignatureTask whose mode number
 * decides what onTaskFinished does afterwards. Clicks on back and next, restoreState,
 * startSaveTask and onTimeout all go through startLoadTask, and onTaskFinished then advances the
 * shared SignatureSession singleton and reloads the web view, re-enables the controls, or returns
 * to ZSHomeLoaderActivity. The progress dialog and the idle SessionTimer are tied together:
 * showProgress pauses the timer and hideProgress resumes it. The static flags let onPause,
 * onResume and restoreState carry lock and restore state across activity instances. setActive
 * recomputes the navigation button images and enabled states from the busy flag and the model's
 * page position.
 */
package com.garnenor.homeloader.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garnenor.dialog.ErrorHandlerFragment;
import com.garnenor.dialog.ProgressDialogFragment;
import com.garnenor.homeloader.status.StatusBase;
import com.garnenor.homeloader.utils.BackgroundImageHelper;
import com.garnenor.homeloader.utils.DeviceUtils;
import com.garnenor.homeloader.utils.PreferenceUtils;
import com.garnenor.homeloader.views.CustomScrollView;
import com.garnenor.progress.DownloadThread;
import com.garnenor.signature2.SignatureSession;
import com.garnenor.signature.SignatureManager;
import com.garnenor.tasks.SignatureTask;
import com.garnenor.tasks.TaskListener;
import com.garnenor.webPages.CrashHandler;
import com.garnenor.webPages.PageLogger;

public class ZSFormViewActivity_Alternate  extends android.support.v4.app.FragmentActivity implements View.OnClickListener, TaskListener, StatusBase, UploadStateListener,TimeoutListener{
	static final String className =  ZSFormViewActivity.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance; within this class it is only cleared, when a save
	 * or timeout task finishes.
	 */
	public static boolean submitting = false;
	/**
	 * Static lock checked by undo; onPause clears it after tearing down the signature areas.
	 */
	public static boolean inputLocked = false;
	/**
	 * Set by onPause when a progress dialog was open. onResume then reloads the start URL, and
	 * restoreState shows the next dialog without its message.
	 */
	private static boolean restoreNeeded = false;
	/**
	 * Once true, undo clicks are ignored until onPause or restoreState resets it.
	 */
	boolean strokeLimitReached = false;
	private android.support.v4.app.DialogFragment submitDialog;
	private ProgressDialogFragment progressDialog;
	private boolean leftRightMode = false;
	/**
	 * Sticky: setActive only ORs new values in, so it goes back to false only in onCreate or when
	 * a restore task (mode 3) finishes.
	 */
	private boolean busy = false;
	boolean useStylus = false;
	String currentUrl = "";
	/**
	 * Process-wide session singleton shared with the task, runnables and other activities.
	 */
	SignatureSession model = SignatureSession.getInstance();
	private SignatureManager dataManager = null;	
	private SessionTimer idleTimer = null;
	private LocationTracker locationProvider = null;
	ImageView upButton = null;
	ImageView downButton = null;
	ImageView undoButton = null;
	ImageView nextButton = null;
	ImageView backButton = null;
	private ImageView submitButton = null;
	private ImageView leftRightToggle = null;
	ImageView backgroundImage = null;
	RelativeLayout formLayout = null;
	private RelativeLayout scrollLayout = null;
	SketchView sketchView = null;
	CustomScrollView scrollView = null;
	AlternateScrollAwareWebView webView = null;
	/**
	 * Sized to the full screen in onCreate and read by copyPixels.
	 */
	private int[] pixelBuffer;
	private WebViewClient webViewClient = null;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Created while the activity is constructed on the main thread, so every posted runnable runs
	 * on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Started once in onCreate; a Thread can't be started twice.
	 */
	Thread statusBarCollapseThread = new Thread(new StatusBarCollapseRunnable(this));
	private BroadcastReceiver restartReceiver = new ExitReceiver(this);
	long lastClickTime = 0;
	private Runnable notifyStatusRunnable = new NotifyStatusRunnable(this);
	boolean pageReadyPosted = false;
	/**
	 * Non-null while a task runs. startLoadTask ignores requests until onTaskFinished clears it,
	 * so only one task runs at a time.
	 */
	private SignatureTask loadTask = null;
	long startTime;

	boolean strokeLimitCached = false;
	private boolean isKitKatOrLater;
	float scale;

	/**
	 * Returns a shrink-only ratio: a current width of 1600 with an image width of 800 gives 0.5,
	 * while a current width of 600 gives 1.0.
	 */
	float computeScale(float currentImageWidth, float imageWidth) {
		if (currentImageWidth > imageWidth) {
			return imageWidth / currentImageWidth;
		}
		return 1.0F;
	}

	private void setStep(int p) {

	}

	/**
	 * Does nothing while a dialog is already shown, so the idle timer is paused once per dialog;
	 * flag controls whether the dialog message is visible.
	 */
	private void showProgress(boolean flag) {
		if (progressDialog == null) {
			idleTimer.pause();
			progressDialog = new ProgressDialogFragment();
			progressDialog.setMessageVisible(flag);
			android.support.v4.app.FragmentTransaction fragmenttransaction = getSupportFragmentManager().beginTransaction();
			progressDialog.show(fragmenttransaction, "dialog");
		}
	}

	private void setLayoutMode(boolean flag) {
		int scrollRule;
		int formRule;
		leftRightToggle.setSelected(flag);
		backgroundImage.setSelected(flag);
		// With flag true the scroll column sits at the right edge and the
		// form fills the space to its left.
		if (flag)
			scrollRule = RelativeLayout.ALIGN_PARENT_RIGHT;
		else
			scrollRule = RelativeLayout.ALIGN_PARENT_LEFT;
		if (flag)
			formRule = RelativeLayout.LEFT_OF;
		else
			formRule = RelativeLayout.RIGHT_OF;
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		scrollParams.addRule(scrollRule);
		scrollLayout.setLayoutParams(scrollParams);
		RelativeLayout.LayoutParams formParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The form is anchored to the scroll column by its id, so both must share the same parent
		// RelativeLayout.
		formParams.addRule(formRule, com.garnenor.homeloader.R.id.scroll_layout);
		formLayout.setLayoutParams(formParams);
	}

	/**
	 * Locks drawing when both page flags for the current file are set, or when signing isn't
	 * required at all. For example, flags {true, false} with signing required leaves it unlocked.
	 * It then starts a restore task in mode 3.
	 */
	final void restoreState() {
		model.setLocation(locationProvider.getLocationString());
		String fileName = model.getCurrentFileName();
		boolean pageFlags[] = dataManager.getPageFlags(fileName);
		boolean locked;
		if (pageFlags[0] && pageFlags[1] || !model.isSigningRequired())
			locked = true;
		else
			locked = false;
		strokeLimitReached = locked;
		strokeLimitCached = strokeLimitReached;
		if (strokeLimitReached) {
			boolean showMessage;
			// After a pause that interrupted a dialog, the progress dialog comes back without its
			// message.
			if (restoreNeeded)
				showMessage = false;
			else
				showMessage = true;
			showProgress(showMessage);
		}
		// Cleared before the task starts so a later restore shows the message again.
		restoreNeeded = false;
		startLoadTask(3);
	}

	private void showSubmitDialog() {
		// Uses the same "dialog" tag as the progress dialog; the reference is kept so modes 4 and
		// 5 can dismiss it.
		submitDialog = new ErrorHandlerFragment();
		android.support.v4.app.FragmentTransaction fragmenttransaction = getSupportFragmentManager().beginTransaction();
		submitDialog.show(fragmenttransaction, "dialog");

	}

	/**
	 * Resumes the idle timer even when no dialog is showing. The reference is cleared even if
	 * dismiss throws, so the next showProgress can create a fresh dialog.
	 */
	final void hideProgress() {
		Log.e("LastProgress", "LastProgress>>HIDE PROGRESS<<");
		idleTimer.resume();
		if (progressDialog == null)
			return;
		try {
			progressDialog.dismiss();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		progressDialog = null;
	}

	/**
	 * Next and back stay disabled until a restore task (mode 3) enables them again.
	 */
	private void disableUndoButtons() {
		nextButton.setEnabled(false);
		backButton.setEnabled(false);
		undoButton.setImageResource(com.garnenor.homeloader.R.drawable.undo_disabled);
		undoButton.setEnabled(false);
	}

	/**
	 * Fires when the idle timer expires. It starts a DownloadThread for the current page number,
	 * then runs mode 5, which ends the session and returns to the home loader.
	 */
	@Override
	public void onTimeout() {
		new DownloadThread(this, String.valueOf(model.getCurrentPage()),
				2).start();
		showProgress(true);
		startLoadTask(5);
	}

	/**
	 * Modes used here: 1 back, 2 next, 3 restore, 4 save, 5 timeout. startTime is reset even when
	 * the request is ignored because a task is already running.
	 */
	public void startLoadTask(int mode) {
		startTime = System.currentTimeMillis();

		Log.e("TimeConsumption","TIME CONSUMPTION STARTS: ");
		if (loadTask == null) {
			loadTask = new SignatureTask(this.dataManager, this, mode);
			loadTask.setPageName(model
					.getCurrentFileName());
			loadTask.execute(new Void[0]);
		}
	}

	/**
	 * The 100 ms delay lets the pending layout pass finish before the signature areas are laid
	 * out.
	 */
	public void postDelayedUpdate(Context _context) {
		handler.postDelayed(new SignatureAreaLayoutRunnable(this,_context), 100L);
	}

	public void postDelayedScale(Context _context, float _scale) {
		handler.postDelayed(new WebViewLayoutRunnable(this,_scale,_context), 100L);
	}

	/**
	 * Reads pixelBuffer from offset 0 with a stride equal to the rect width, so the rows are
	 * packed. A 200 by 100 rect uses the first 20,000 ints, which always fit because the buffer is
	 * screen-sized.
	 */
	public void copyPixels(Bitmap _bitmap, Rect _rect) {
		int width = _rect.right - _rect.left;
		int height = _rect.bottom - _rect.top;
		_bitmap.setPixels(pixelBuffer, 0, width, _rect.left, _rect.top, width,
				height);
	}

	public void setupWebView(Bundle savedInstanceState) {
		formLayout.addView(this.webView);
		// On KitKat and later the view is collapsed to zero height and loads a blank page before
		// the real page is loaded.
		if (isKitKatOrLater) {
			RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) webView
					.getLayoutParams();
			layoutparams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			layoutparams.height = 0;
			webView.setLayoutParams(layoutparams);
			webView.loadUrl("about:blank");

		}
		{

			setActive(false);
			webView.setVisibility(View.INVISIBLE);
			System.out.println("----kk");
			webView.setWebChromeClient(new PageProgressChromeClient(this));

			webViewClient = new PageWebViewClient(this);
			webView.setWebViewClient(this.webViewClient);
			webView.setHorizontalScrollBarEnabled(false);
			// Starts cookie syncing and drops session cookies, and the cache and history are
			// cleared, so each form session starts without state from an earlier one.
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().removeSessionCookie();
			webView.clearCache(true);
			webView.clearHistory();
			showProgress(true);
			// The first page load is deferred by the medium animation time. The view stays
			// invisible until then.
			webView.postDelayed(
					new UrlLoadRunnable(this),
					getResources()
							.getInteger(android.R.integer.config_mediumAnimTime));
		}

	}

	/**
	 * Runs when the task ends. loadTask is cleared first so a new task can start, the controls are
	 * disabled, and the idle timer is reset before the mode is handled.
	 */
	@Override
	public void onTaskFinished(boolean succeeded, int _mode) {
		boolean isForward = false;
		loadTask = null;

		disableUndoButtons();
		onUserActivity();
		switch (_mode) {
		case 1:
		case 2:
			// startTime now holds the elapsed milliseconds since startLoadTask.
			startTime = System.currentTimeMillis() - startTime;
			Log.e("TimeConsumption","TIME CONSUMPTION ENDS: " + startTime);
			if(_mode == 2){
				isForward = true;
			}
			// The direction is set before the page is advanced; mode 2 (next) is forward and mode
			// 1 (back) is not.
			model.setForward(isForward);
			model.advancePage();
			model.updatePageState();
			hideSignatureAreas();
			// The web view is wiped and currentUrl reset so the next page loads into an empty
			// view.
			webView.clearCache(true);
			webView.clearHistory();
			currentUrl = "";
			webView.clearView();
			RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) webView
					.getLayoutParams();
			// KitKat and later again collapse the view to zero height, while older versions let it
			// wrap its content.
			if (this.isKitKatOrLater) {
				layoutparams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				layoutparams.height = 0;
			} else {
				layoutparams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				layoutparams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			webView.setLayoutParams(layoutparams);
			webView.loadUrl("about:blank");
			webView.setVisibility(View.INVISIBLE);
			setStep(model.getCurrentPage());
			// KitKat and later defer the page load by the medium animation time, as setupWebView
			// does; older versions load the new page URL at once.
			if (isKitKatOrLater) {
				webView.postDelayed(
						new LoadUrlRunnable(this),
						getResources().getInteger(
								android.R.integer.config_mediumAnimTime));
			} else {
				webView.loadUrl(model.getCurrentPageUrl());
			}
			break;

		// A restore has finished: undo follows the point count, next and back are re-enabled, busy
		// is cleared, and the signature areas are laid out again after a delay.
		case 3:
			if (model.getCurrentPage() == 1) {
				setStep(1);

			}
			// Undo is only offered once more than one point exists.
			if (model.getPointCount() > 1) {
				undoButton.setImageResource(com.garnenor.homeloader.R.drawable.undoselector);
				undoButton
						.setEnabled(true);
			} else {
				// The progress dialog is hidden here only when the point count is 1 or less.
				hideProgress();
			}
			nextButton.setEnabled(true);
			backButton.setEnabled(true);
			busy = false;
			setActive(false);
			// KitKat and later rescale the web view using the stored scale; older versions only
			// relayout the signature areas.
			if (isKitKatOrLater)
				postDelayedScale(this, scale);
			else
				postDelayedUpdate(this);
			break;

		// Save or timeout finished: the dialogs are closed, the static flags reset, and the home
		// loader is restarted with the submit flag, authority URL and page count before this
		// activity finishes.
		case 4:
		case 5:
			PageLogger.showAlert(this, "<<<<<<LOAD TO XML ON SUBMIT>>>>>>");
			hideProgress();
			if (submitDialog != null) {
				submitDialog.dismiss();
				submitDialog = null;
			}
			submitting = false;
			restoreNeeded = false;
			hideSignatureAreas();
			ZSConfigurationActivity.isConnecting = false;
			model.beginNavigation();
			Intent intent = new Intent();
			intent.setClass(this, ZSHomeLoaderActivity.class);
			// CLEAR_TOP brings back an existing home loader instance and removes the activities
			// above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("Submit", true);
			intent.putExtra("authority_url", model.getAuthorityUrl());
			intent.putExtra("page_count", model.getPageCount());
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Enabled states: when busy or on a no-scroll page, submit is enabled only on the last page
	 * and next on any other page. Otherwise next and submit are both disabled. For example, a
	 * middle page that isn't busy disables next and submit, but only swaps back's image.
	 */
	@Override
	public void setActive(boolean flag) {
		busy = flag || busy;
		if (busy || model.isCurrentNoScroll()) {
			if (model.isLastPage()) {
				submitButton.setEnabled(true);
				submitButton.setImageDrawable(getResources().getDrawable(
						(com.garnenor.homeloader.R.drawable.submitselector)));
				backButton
						.setImageResource(com.garnenor.homeloader.R.drawable.backselector);
				backButton
						.setEnabled(true);
				nextButton.setEnabled(false);

				nextButton
						.setImageDrawable(getResources()
								.getDrawable(
										com.garnenor.homeloader.R.drawable.next_disabled));
			} else {
				if (model.isFirstPage()) {
					backButton
							.setImageResource(com.garnenor.homeloader.R.drawable.back_disabled);
				} else {
					backButton
							.setImageResource(com.garnenor.homeloader.R.drawable.backselector);
					backButton
							.setEnabled(true);
				}
				nextButton.setEnabled(true);
				submitButton.setEnabled(false);
				submitButton
						.setImageResource(com.garnenor.homeloader.R.drawable.submit_disabled_new);

				nextButton
						.setImageResource(com.garnenor.homeloader.R.drawable.nextselector);
			}
		} else {
			if (model.isLastPage()) {
				submitButton.setImageDrawable(getResources().getDrawable(
						(com.garnenor.homeloader.R.drawable.submit_disabled_new)));

				backButton
						.setImageResource(com.garnenor.homeloader.R.drawable.backselector);
				submitButton.setEnabled(false);
				nextButton.setEnabled(false);
				nextButton
						.setImageDrawable(getResources()
								.getDrawable(
										com.garnenor.homeloader.R.drawable.next_disabled));
			} else {
				submitButton
						.setImageResource(com.garnenor.homeloader.R.drawable.submit_disabled_new);
				submitButton.setEnabled(false);
				nextButton.setEnabled(false);
				nextButton
						.setImageDrawable(getResources()
								.getDrawable(
										com.garnenor.homeloader.R.drawable.next_disabled));

				if (model.isFirstPage()) {
					backButton
							.setImageResource(com.garnenor.homeloader.R.drawable.back_disabled);
				} else {
					backButton
							.setImageResource(com.garnenor.homeloader.R.drawable.backselector);
				}
			}
		}
		// On a single-page form the back image is always shown as disabled, overriding the choices
		// above.
		if (model.getPageCount() == 1) {
			backButton
					.setImageResource(com.garnenor.homeloader.R.drawable.back_disabled);
		}
	}

	@Override
	public void setUpEnabled(boolean flag) {
		upButton.setEnabled(flag);
	}

	@Override
	public void setDownEnabled(boolean flag) {
		downButton.setEnabled(flag);
	}

	/**
	 * Posted through the handler so it runs on the UI thread after the current work.
	 */
	public void hideSignatureAreas() {
		handler.post(new HideSignatureAreasRunnable(this));
	}

	/**
	 * Shows the progress dialog and runs mode 4, which ends the session like a timeout.
	 */
	public void startSaveTask() {
		showProgress(true);
		startLoadTask(4);
	}

	public void onEmptyHook() {
	}

	@Override
	public Context getContext() {
		return this;
	}

	public void onUserActivity() {
		idleTimer.onUserActivity(this);
	}

	/**
	 * Left empty so the back key doesn't leave the form.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * User activity is recorded before the drawing check, so taps while drawing still reset the
	 * idle timer.
	 */
	@Override
	public void onClick(View view) {
		onUserActivity();
		if (sketchView.drawing) {
			return;
		}
		switch (view.getId()) {

		// Back is ignored on the first page; otherwise it runs mode 1 behind a progress dialog.
		case com.garnenor.homeloader.R.id.back:
			if (model.isFirstPage()) {
				return;
			} else {
				lastClickTime = System.currentTimeMillis();
				showProgress(true);
				startLoadTask(1);
				return;
			}
		case com.garnenor.homeloader.R.id.next:
			if (model.isLastPage()) {
				return;
			} else {
				showProgress(true);
				startLoadTask(2);
				return;
			}
		case com.garnenor.homeloader.R.id.submit: {
			showSubmitDialog();
			break;
		}
		// Applies the current value and then flips it. Since onCreate sets it to true, the first
		// tap puts the scroll column on the right.
		case com.garnenor.homeloader.R.id.left_right_toggle:
			setLayoutMode(leftRightMode);
			leftRightMode = !leftRightMode;
			break;

		case com.garnenor.homeloader.R.id.up:
		case com.garnenor.homeloader.R.id.down:
			// Scrolls 10 pixels up or down from the web view's vertical position, not from the
			// scroll view's own offset.
			int incrementValue = -10;
			if (view.getId() == com.garnenor.homeloader.R.id.down) {
				incrementValue = 10;
			}
			int amount = webView.getVerticalScrollPosition();
			scrollView.scrollTo(scrollView.getScrollX(), amount
					+ incrementValue);
			scrollView.waitForScrollIdle();
			break;

		case com.garnenor.homeloader.R.id.undo:
			try {
				// Ignored once the stroke limit is reached or input is locked. A replayed stroke
				// longer than 35 sets the limit and shows a dialog without a message.
				if ((!strokeLimitReached) && (!inputLocked)) {
					sketchView.replayStroke();
					if (sketchView.getCurrentStrokeLength() > 35) {
						strokeLimitReached = true;
						showProgress(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return;
	}

	/**
	 * Order matters here: the window features come before setContentView, the views are looked up
	 * after it, and isKitKatOrLater is set before setupWebView reads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);
		int width = point.x;
		// pixelCount is the width times the height, so pixelBuffer has one int per
		// screen pixel. A 1080 by 1920 display gives 2,073,600 ints, about 8 MB.
		int pixelCount = point.y * width;
		this.pixelBuffer = new int[pixelCount];
		PageLogger.logEvent("START", "STARTING FUNCTION IS NEW SESSION : ");

		if (CrashHandler.isCrashing) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		}
		DeviceUtils.keepScreenOn(this);
		this.powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// Acquired here and held until onDestroy releases it.
		this.wakeLock  = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "My Tag");
		wakeLock.acquire();
		// Built with the session's navigation flag. When navigating, the session also restores the
		// bundle passed in the "DownloadedData" extra.
		this.dataManager = new SignatureManager(this, model.isNavigating());
		if (model.isNavigating()) {
			Bundle restoreBundle = getIntent().getBundleExtra(
					"DownloadedData");
			model.restoreState(restoreBundle, this);
		}
		// requestWindowFeature has to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(com.garnenor.homeloader.R.layout.form_group);
		BackgroundImageHelper.setupBackground(this);
		this.idleTimer = new SessionTimer(
				model.getMaxIdleTime());
		idleTimer.register(this);
		backgroundImage = (ImageView) findViewById(com.garnenor.homeloader.R.id.backgroundScrollImage);
		statusBarCollapseThread.start();
		findViewById(com.garnenor.homeloader.R.id.layout).setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LOW_PROFILE);

		IntentFilter filter = new IntentFilter(
				"com.garnenor.homeloader.app.restartGarnenorHomeloader");
		// Registered here and unregistered in onDestroy.
		registerReceiver(restartReceiver, filter);
		this.busy = false;
		this.leftRightMode = true;
		locationProvider = new LocationTracker(this);
		scrollLayout = (RelativeLayout) findViewById(com.garnenor.homeloader.R.id.scroll_layout);
		formLayout = (RelativeLayout) findViewById(com.garnenor.homeloader.R.id.form_layout);
		upButton = (ImageView) findViewById(com.garnenor.homeloader.R.id.up);
		backButton = (ImageView) findViewById(com.garnenor.homeloader.R.id.back);
		submitButton = (ImageView) findViewById(com.garnenor.homeloader.R.id.submit);
		submitButton.setEnabled(false);
		upButton.setEnabled(false);
		leftRightToggle = (ImageView) findViewById(com.garnenor.homeloader.R.id.left_right_toggle);
		downButton = (ImageView) findViewById(com.garnenor.homeloader.R.id.down);
		undoButton = (ImageView) findViewById(com.garnenor.homeloader.R.id.undo);
			undoButton.setImageResource(com.garnenor.homeloader.R.drawable.undo_disabled);
		undoButton.setEnabled(false);
		nextButton = (ImageView) findViewById(com.garnenor.homeloader.R.id.next);
		nextButton.setEnabled(false);
		
		// Created in code rather than inflated; setupWebView adds it to formLayout.
		webView = new AlternateScrollAwareWebView(this, this);
		scrollView = (CustomScrollView) findViewById(com.garnenor.homeloader.R.id.scrollView);
		scrollView.setSignatureHostActivity(this);
		scrollView.setWebView(this.webView);
		
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		undoButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);	
		upButton.setOnClickListener(this);
		downButton.setOnClickListener(this);
		leftRightToggle.setOnClickListener(this);
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
		if (model.isCurrentNoScroll()) {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		}
		downButton.setOnTouchListener(new AlternateScrollDownTouchListener(this));
		upButton.setOnTouchListener(new AutoScrollTouchListener(this));

		// setupWebView depends on this flag, so it must be set before the call.
		this.isKitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		setupWebView(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		try {
			wakeLock.release();
			unregisterReceiver(restartReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stops the idle timer so it no longer calls back into this finished activity.
		idleTimer.unregister(true);
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Runtime.getRuntime().gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		idleTimer.pause();
		if (model.isSignatureComplete()) {
			if (inputLocked) {
				// Records whether a dialog was interrupted, so onResume and restoreState know that
				// a restore is pending.
				restoreNeeded = progressDialog != null;
				hideProgress();
				// hideProgress resumes the idle timer; it stays paused until onResume.
				idleTimer.pause();
				inputLocked = false;
				strokeLimitReached = false;
				sketchView.sketchThread.running = false;
				hideSignatureAreas();
			}
			// Posted with a 1 ms delay so the status notification runs after onPause returns.
			handler.postDelayed(notifyStatusRunnable, 1L);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stylus preference is read again on each resume, defaulting to false.
		useStylus = (Boolean) PreferenceUtils.get(this, "useStylus", false);
		onUserActivity();

		// Reloads the start URL when onPause interrupted a progress dialog.
		if (restoreNeeded) {
			webView.loadUrl(model.getStartedUrl());
		}
		idleTimer.resume();
		ZSConfigurationActivity.isConnecting = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle _bundle) {
		super.onSaveInstanceState(_bundle);
		// Only a completed signature saves the current page and scroll offset. Navigation is ended
		// before the requested page is set.
		if (model.isSignatureComplete()) {
			int current_page = model.getCurrentPage();
			model.endNavigation();
			model.setRequestedPage(current_page);
			model.setSavedScrollY(scrollView.getScrollY());
		}
		
	}

}
