/*
 * Shows a form page in a WebView inside a scroll view, with up, down, undo and next/submit buttons
 * handled by separate listener classes. onCreate builds the views, starts an idle SessionTimer and
 * then calls setupWebView, which either restores saved WebView state or loads the form URL. On
 * each timeout, onTimeout either warns about lost connectivity or pushes the GPS location into the
 * page and asks the page to post the current form data. The shown URL is reported to
 * DisplayUrlService through a bound interface. onResume takes a full wake lock and onPause
 * releases it. Static fields hold state shared with other classes.
 */
package com.garnenor.homeloader.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.net.http.SslError;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garnenor.homeloader.R;
import com.garnenor.homeloader.utils.DebugLogger;
import com.garnenor.homeloader.utils.NetworkStateUtils;
import com.garnenor.homeloader.views.CustomScrollView;
import com.garnenor.tablet.IDisplayUrlUpdater;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

public class ZSFormViewActivity extends Activity implements
		com.garnenor.homeloader.status.StatusBase, TimeoutListener {
	static final String TAG = ZSFormViewActivity.class.getSimpleName();
	/**
	 * reportDisplayedUrl sends this value to the bound service.
	 */
	public static String currentUrl = "";
	/**
	 * onPause and onSaveInstanceState both set this to the opposite of isActivityChanging.
	 */
	public static boolean wasBackgrounded = false;
	public static boolean isActivityChanging = false;
	public static boolean firstLoad = true;
	/**
	 * These three lists are static, so they are shared by every instance and outlive any one
	 * activity.
	 */
	public static LinkedList<PointF> strokePoints = new LinkedList<PointF>();
	public static LinkedList<PointF> strokeVelocities = new LinkedList<PointF>();
	public static LinkedList<Float> strokePressures = new LinkedList<Float>();
	WebView webView;
	RelativeLayout formLayout;
	boolean stopped;
	boolean restored;
	boolean touched;
	private ImageView upButton;
	private ImageView downButton;
	ImageView undoButton;
	ImageView nextButton;
	ImageView leftRightToggle;
	boolean touchActive;
	private String ignoredUrl = "";
	private Handler handler;
	String formUrl = "";
	String formTitle = "";
	String formId = "";
	VelocityTracker velocityTracker;
	String formName = "";
	int maxFlingVelocity;
	int flingCount;
	private Intent serviceIntent;
	private boolean serviceBound;
	public int scrollOffset;
	public int pageOffset;
	public PenSurfaceView penSurface;
	boolean touchedPage;
	boolean nextEnabled;
	boolean pageLoading;
	boolean returnToSplash;
	boolean scrollEnabled = true;
	boolean pageLoaded;
	/**
	 * pageCount comes from the "page_count" extra (default 0). currentPage starts at 1 and
	 * onTimeout advances it.
	 */
	int pageCount;
	int currentPage;
	protected WifiManager wifiManager;
	private PowerManager powerManager;
	CustomScrollView scrollView;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    private PowerManager.WakeLock wakeLock;
    IDisplayUrlUpdater displayUrlUpdater;
	RelativeLayout scrollLayout;
	RelativeLayout.LayoutParams scrollLayoutParams;
	RelativeLayout.LayoutParams formLayoutParams;
	boolean connectionLost;
	SessionTimer idleTimer;
	LocationTracker locationProvider;
	RelativeLayout webContainer;
	String serverAddress;

	/**
	 * Allocates an ARGB_8888 bitmap at the view's size, which is 4 bytes per pixel, so an 800 x
	 * 1280 view needs 4,096,000 bytes. Bitmap.createBitmap rejects a zero width or height, so the
	 * view must already be laid out.
	 */
	public static Bitmap captureBitmap(final View view) {
		Log.i("DevDebug", "Get bitmap from view : " + view.getWidth() + " x "
				+ view.getHeight());

		final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * The Handler is bound to the thread that constructs the activity, so the runnables posted to
	 * it run there.
	 */
	public ZSFormViewActivity() {

		this.touchActive = false;
		this.serviceIntent = new Intent();
		this.scrollOffset = 0;
		this.pageOffset = 0;
		this.penSurface = null;
		this.pageCount = 0;
		this.currentPage = 1;
		this.ignoredUrl = "";
		this.handler = new Handler();

	}

	/**
	 * The image depends on three things: enabled or not, last page or not, and pressed or not. For
	 * example, with pageCount 3, currentPage 3, enabled and not pressed, it shows submit_main.
	 * With pageCount 0 and currentPage 1, the page is not last, so the next images are used.
	 */
	final void updateNextButton(final boolean pressed) {
		this.nextButton.setEnabled(this.nextEnabled);
		if (this.nextEnabled) {
			if (this.currentPage == this.pageCount) {
				if (pressed) {
					this.nextButton.setImageDrawable(this.getResources()
							.getDrawable(R.drawable.submit_pressed));
				} else {
					this.nextButton.setImageDrawable(this.getResources()
							.getDrawable(R.drawable.submit_main));
				}
			} else if (pressed) {
				this.nextButton.setImageDrawable(this.getResources()
						.getDrawable(R.drawable.next_pressed));
			} else {
				this.nextButton.setImageDrawable(this.getResources()
						.getDrawable(R.drawable.next_nform_main1));
			}
		} else if (this.currentPage == this.pageCount) {
			this.nextButton.setImageDrawable(this.getResources().getDrawable(
					R.drawable.submit_disabled_main));
		} else {
			this.nextButton.setImageDrawable(this.getResources().getDrawable(
					R.drawable.next_disabled));
		}
	}

	/**
	 * PNG is lossless, so the quality value of 100 does not change the output. Base64.DEFAULT
	 * inserts line breaks into the encoded text.
	 */
	public String bitmapToBase64(final Bitmap bitmap) {
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
		return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * The checks run in a fixed order and each match overwrites the last, so the final matching
	 * flag decides the message. For example, an untrusted and expired certificate yields the
	 * expired text. It returns null when no checked flag is set.
	 */
	String sslErrorMessage(final SslError sslError) {
		String string = null;
		if (sslError.hasError(SslError.SSL_UNTRUSTED)) {
			string = this.getString(R.string.ssl_untrusted);
		}
		if (sslError.hasError(SslError.SSL_IDMISMATCH)) {
			string = this.getString(R.string.ssl_mismatch);
		}
		if (sslError.hasError(SslError.SSL_EXPIRED)) {
			string = this.getString(R.string.ssl_expired);
		}
		if (sslError.hasError(SslError.SSL_NOTYETVALID)) {
			string = this.getString(R.string.ssl_not_yet_valid);
		}
		if (sslError.hasError(SslError.SSL_DATE_INVALID)) {
			string = this.getString(R.string.ssl_date_invalid);
		}
		if (sslError.hasError(SslError.SSL_INVALID)) {
			string = this.getString(R.string.ssl_date_invalid);
		}
		return string;
	}

	/**
	 * Without a network, it shows a toast and reschedules the timer. After a server loss flagged
	 * in connectionLost, it clears the flag, reschedules and names serverAddress. Otherwise it
	 * sends the location and posts form data, without rescheduling here.
	 */
	@Override
	public void onTimeout() {
		String location = null;
		if (!NetworkStateUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "Connection is lost. Kindly Connect!",
					Toast.LENGTH_SHORT).show();
			this.idleTimer.reschedule();
		} else if (connectionLost) {
			connectionLost = false;
			idleTimer.reschedule();
			Toast.makeText(
					this,
					"Connection is lost with the server. Ensure that the server has good internet connectivity\n\n"
							+ serverAddress, Toast.LENGTH_LONG).show();
		} else {
			location = locationProvider.getLocationString();
			// The location is placed inside single quotes in a JavaScript URL and passed to the
			// page function.
			webView.loadUrl("javascript:sendGPSCoordinatesFromAndroid('"
					+ location + "')");
			Log.e("Counter value",
					"===FORM INACTIVE==at==" + location + "=======>"
							+ currentPage);
			// Posting stops once currentPage passes pageCount. With pageCount 2, the first two
			// timeouts post and raise currentPage from 1 to 3, and later timeouts only send the
			// location.
			if (this.currentPage <= this.pageCount) {
				webView.loadUrl("javascript:postFormDataForAndroid()");
				++this.currentPage;
			}
		}

	}

	/**
	 * The WebView is added to its container before anything else uses it. The service intent names
	 * its component explicitly. A missing, empty or "demo" URL falls back to the bundled asset
	 * page.
	 */
	public void setupWebView(final Bundle bundle) {
		ViewConfiguration.get(this);
		this.webContainer.addView(this.webView);
		this.maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
		final Intent intent = this.getIntent();
		String url = intent.getStringExtra("form_url");
		this.pageCount = intent.getIntExtra("page_count", 0);
		this.updateNextButton(false);
		this.serviceIntent.setClassName("com.garnenor.homeloader",
				"com.garnenor.tablet.DisplayUrlService");
		if (url == null || "".equals(url)
				|| "demo".equals(url)) {
			url = "file:///android_asset/Htmlhipaaimage_1.html";
		}

		this.webViewClient = new FormWebViewClient(this);
		this.webChromeClient = new FormWebChromeClient(this);
		webView.setWebViewClient(this.webViewClient);
		webView.setWebChromeClient(this.webChromeClient);
		webView.setHorizontalScrollBarEnabled(false);
		// Session cookies, the cache and the history are cleared before loading, so a new form
		// does not reuse state from an earlier one.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
		webView.clearCache(true);
		webView.clearHistory();
		// A recreated activity gets back the pages onSaveInstanceState kept; failing that, the url loads.
		if (bundle == null || webView.restoreState(bundle) == null) {
			DebugLogger.info("savedInstanceState",
					"no saved web view state, url is loading ");
			webView.loadUrl(url);
		}
		// Page scripts can reach ActivityHolder as the JavaScript object "garnenor".
		webView.addJavascriptInterface(new ActivityHolder(this), "garnenor");
	}

	/** Reports the shown page to DisplayUrlService; the first call binds it, and the connection calls this again once bound. */
	final void reportDisplayedUrl() {
		if (this.displayUrlUpdater == null) {
			this.serviceBound = this.bindService(this.serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
			return;
		}
		try {
			this.displayUrlUpdater.updateDisplayingUrl(currentUrl, this.touchActive);
		} catch (RemoteException e) {
			// Dropping the stub makes the next call rebind through bindService instead of reusing
			// a dead binder.
			this.displayUrlUpdater = null;
		}
	}

	public void setDownEnabled(final boolean enabled) {
		this.downButton.setEnabled(enabled);
	}

	/**
	 * Queues the task on the activity's handler, so it runs on that handler's thread rather than
	 * on the caller's thread.
	 */
	public void postSignatureSubmit() {
		this.handler.post(new SignatureSubmitTask(this));
	}

	public void setUpEnabled(final boolean enabled) {
		this.upButton.setEnabled(enabled);
	}

	public void postHideSignatureAreas() {
		this.handler.post(new HideSignatureAreasTask(this));
	}

	/**
	 * FLAG_SECURE stops the window content from appearing in screenshots and on non-secure
	 * displays. The idle limit comes from "max_idle_time" (default 60), and this activity is
	 * registered as the timer's listener. The up and next buttons start disabled until the page
	 * enables them. setupWebView runs last because it needs the WebView and its container.
	 */
	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.form_group);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		this.nextEnabled = false;
		final int maxIdleTime = this.getIntent().getIntExtra("max_idle_time", 60);
		this.idleTimer = new SessionTimer(maxIdleTime);
		this.idleTimer.register(this);
		this.wifiManager = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		this.locationProvider = new LocationTracker(this);
		this.scrollLayout = (RelativeLayout) this
				.findViewById(R.id.scroll_layout);
		this.formLayout = (RelativeLayout) this
				.findViewById(R.id.form_layout);
		this.touchActive = true;
		this.webContainer = (RelativeLayout) this
				.findViewById(R.id.form_layout);
		this.upButton = (ImageView) this.findViewById(R.id.up);
		this.upButton.setEnabled(false);
		this.leftRightToggle = (ImageView) this
				.findViewById(R.id.left_right_toggle);
		this.leftRightToggle
				.setOnClickListener(new LayoutToggleListener(
						this));
		this.downButton = (ImageView) this.findViewById(R.id.down);
		this.undoButton = (ImageView) this.findViewById(R.id.undo);
		this.nextButton = (ImageView) this.findViewById(R.id.next);
		this.nextButton.setEnabled(false);
		this.webView = new ScrollAwareWebView(this, this);
		this.scrollView = (CustomScrollView) this.findViewById(R.id.scrollView);
		this.webView
				.setOnTouchListener(new FormTouchListener(
						this));
		this.downButton
				.setOnClickListener(new ScrollDownListener(
						this));
		this.upButton
				.setOnClickListener(new ScrollUpListener(
						this));
		this.downButton
				.setOnTouchListener(new ScrollDownTouchListener(
						this));
		this.upButton
				.setOnTouchListener(new ScrollUpTouchListener(
						this));
		this.undoButton
				.setOnClickListener(new UndoClickListener(
						this));
		this.undoButton
				.setOnTouchListener(new UndoTouchListener(
						this));
		this.nextButton
				.setOnClickListener(new SubmitClickListener(
						this));
		this.nextButton
				.setOnTouchListener(new HoldTouchListener(
						this));
		// Raises the priority of the current thread to the display level.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
		this.setupWebView(bundle);
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		this.idleTimer.unregister(true);
		// The unbind happens only when bindService reported success, because unbinding a
		// connection that was never bound throws.
		if (this.serviceBound) {
			this.unbindService(this.serviceConnection);
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Asks the runtime to collect garbage when the system reports low memory.
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!isActivityChanging) {
			// hideRunnable is skipped when the pause comes from switching to another activity of
			// the app.
			this.handler.postDelayed(this.hideRunnable, 1L);
		}
		ZSFormViewActivity.wasBackgrounded = !isActivityChanging;
		// This releases the lock acquired in onResume, so every pause must follow a resume that
		// created it.
		this.wakeLock.release();
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The saved scroll position is applied after 300 ms, giving the restored web content time
		// to lay out first.
		new Handler().postDelayed(new ScrollRunnable(this,
				savedInstanceState.getInt("SCROLL_POSITION")), 300L);
		DebugLogger.info("TAG ", savedInstanceState.getInt("SCROLL_POSITION")
				+ "  " + this.scrollView.getScrollY());
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZSConfigurationActivity.isConnecting = false;
		// A new full wake lock is created and acquired on every resume, which keeps the screen on
		// while the form is visible.
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Tag");
		wakeLock.acquire();
	}

	@Override
	protected void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// setupWebView restores this WebView state on recreation, and "SCROLL_POSITION" is read
		// back by onRestoreInstanceState.
		this.webView.saveState(bundle);
		ZSFormViewActivity.wasBackgrounded = !isActivityChanging;
		bundle.putInt("SCROLL_POSITION", this.scrollView.getScrollY());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent motionEvent) {
		// Records that the user has touched the screen before normal event handling continues.
		this.touched = true;
		return super.onTouchEvent(motionEvent);
	}

	/**
	 * Instance field initializers run before the constructor body, so each of these objects
	 * already receives a reference to this activity.
	 */
	Runnable hideRunnable = new FormStatusBroadcastRunnable(this);
	/**
	 * reportDisplayedUrl binds with this connection and onDestroy unbinds it.
	 */
	private ServiceConnection serviceConnection = new RemoteServiceConnection(
			this);
	private View.OnClickListener buttonClickListener = new FormButtonListener(this);
}
