package com.garnenor.signature2;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import com.garnenor.webPages.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Process-wide session state for a multi-page signing flow, plus the inherited stroke lists. Every
 * caller of getInstance shares one object until resetInstance drops it.
 */
public class SignatureSession extends StrokeHistory {

	private static SignatureSession instance = null;
	private boolean finished;
	private ArrayList htmlFileNames;
	private int currentPage;
	private int pageCount;
	private SparseArray pageUrls;
	private String authorityUrl;
	private String progressUpdateLink;
	private String startedUrl;
	private String formUrl;
	private SignatureGrid signatureGrid;
	private boolean navigating;
	private int savedScrollY;
	private boolean noScrollFlags[];
	private int maxIdleTime;
	private int requestedPage;
	private String location;
	private String resetUrl;
	private boolean forward;
	private int canvasWidth;
	private int canvasHeight;



	/**
	 * Starts with navigating set, so getPageAnchor returns "" until restoreState or endNavigation
	 * clears it.
	 */
	private SignatureSession() {
		this.htmlFileNames = new ArrayList();
		this.pageUrls = new SparseArray();

		this.startedUrl = "";
		this.currentPage = 1;
		this.requestedPage = -1;
		this.progressUpdateLink = "";
		this.resetUrl = "";
		this.pageCount = 0;
		this.maxIdleTime = 0;
		this.authorityUrl = "";
		this.formUrl = "";
		this.savedScrollY = -1;
		this.navigating = true;
		this.finished = false;
		this.location = null;
		this.forward = true;
	}

	/**
	 * Created lazily. After resetInstance, the next call builds a fresh object with default state.
	 */
	public static SignatureSession getInstance() {
		if (SignatureSession.instance == null) {
			SignatureSession.instance = new SignatureSession();
		}

		return SignatureSession.instance;
	}


	/**
	 * Builds the local file urls of the html pages, keyed by page number.
	 * @param context ApplicationContext
	 */
	private void buildPageUrls(Context context) {
		Uri localUri;

		// Page numbers are 1-based: the file at list index 0 is stored under key 1, matching
		// currentPage.
		for (int i = 0 ; i < this.htmlFileNames.size() ; ++i) {
			localUri = Uri.fromFile(new File(FileUtils.getFilePath(context, (String) this.htmlFileNames.get(i))));
			if (localUri != null) {
				this.pageUrls.put(i + 1, localUri.toString());
			}
		}
	}


	/**
	 * Builds the reset connection url.
	 * The link is built by removing the last part of request url, i.e. currentUrl.
	 * Do not change the 'protocol', 'host', 'port' or the path up to the last "/".
	 * @param currentUrl The url to rebuild, by removing the last part.
	 * @return The reset url.
	 */
	private String buildResetUrl(final String currentUrl) {
		String resetUrl = currentUrl;

		int position;

		if (currentUrl != null) {
			position = currentUrl.lastIndexOf("/");

			if (position != -1) {
				resetUrl = currentUrl.substring(0, position + 1) + "ResetConnection?";
			}
		}

		return resetUrl;
	}

	
	public void endNavigation() {
		this.navigating = false;
		this.finished = true;
	}

	
	public String getResetUrl() {
		return resetUrl;
	}


	public String getPageAnchor() {
		String url = "";

		// Only once a page count is known and navigation has stopped, e.g. page 2 of 5 gives
		// "#2/5".
		if (this.pageCount != 0 && !this.isNavigating()) {
			url = "#" + this.currentPage + "/" + this.pageCount;
		}

		return url;
	}


	public void clearGrid() {
		if (this.signatureGrid != null) {
			this.signatureGrid.clearCells();
			this.signatureGrid = null;
		}
	}
		

	/**
	 * The stroke index is the position of the last point, so the point must be added first. Needs
	 * a grid from createGrid or newGrid.
	 */
	public void commitLastStroke() {
		this.signatureGrid.commitStroke(super.getPointCount() - 1);
	}


	public void setLastStrokeIndex() {
		this.signatureGrid.startStroke(super.getPointCount() - 1);
	}


	public ArrayList findStrokesIn(final RectF rect) {
		return this.signatureGrid.findIntersectingStrokes(rect);
	}


	public void addSignaturePoint(float x, float y) {
		this.signatureGrid.extendCurrentStroke(new PointF(x, y));
	}


	public void setCanvasWidth(int width) {
		this.canvasWidth = width;
	}


	public void setCanvasHeight(int height) {
		this.canvasHeight = height;
	}


	public String getWebViewWidth() {
		return String.valueOf(this.canvasWidth);
	}


	public String getWebViewHeight() {
		return String.valueOf(this.canvasHeight);
	}


	/**
	 * Signing is still required while the session holds at most one point of this page.
	 */
	public boolean isSigningRequired() {
		return hasSinglePoint();
	}


	/**
	 * After advancePage: the new page starts with no strokes and no grid, the old page's having
	 * just been stored.
	 */
	public void updatePageState() {
		clearStrokes();
		clearGrid();
	}


	public void setRequestedPage(int aPage) {
		this.requestedPage = aPage;
	}


	public void createGrid(int width, int height) {
		this.signatureGrid = new SignatureGrid(width, height);
	}


	/**
	 * Loads the navigation state from the given bundle.
	 * @param options Bundle containing the navigation state.
	 * @param context ApplicationContext instance.
	 */
	public void restoreState(final Bundle options, final Context context) {

		// A positive requested page wins, otherwise page 1. requestedPage is not cleared here, so
		// later restores reuse it.
		this.currentPage = (this.requestedPage > 0) ? this.requestedPage : 1;
		this.pageCount = options.getInt("page_count", 0);
		this.noScrollFlags = options.getBooleanArray("no_scroll");
		this.htmlFileNames = options.getStringArrayList("html_fileNames");
		this.authorityUrl = options.getString("authority_url");
		this.formUrl = options.getString("form_url");
		this.progressUpdateLink = options.getString("ProgressUpdateLink");
		// Must follow the progressUpdateLink assignment it is derived from.
		this.resetUrl = buildResetUrl(this.progressUpdateLink);
		// 60 when the bundle has no idle time.
		this.maxIdleTime = options.getInt("max_idle_time", 60);

		this.navigating = false;

		// Must run after htmlFileNames is replaced from the bundle. Existing keys are overwritten,
		// not cleared first.
		buildPageUrls(context);
	}


	public void setStartedUrl(final String url) {
		this.startedUrl = url;
	}


	public void setForward(final boolean forward) {
		this.forward = forward;
	}


	public SignatureGrid newGrid(int width, int height) {
		this.signatureGrid = new SignatureGrid(width, height);
		return this.signatureGrid;
	}


	public void setSavedScrollY(int scrollY) {
		this.savedScrollY = scrollY;
	}


	public void setLocation(final String location) {
		this.location = location;
	}


	public void setNoScroll(boolean flag) {
		// Flags are 0-based while currentPage is 1-based. Needs the array loaded by restoreState.
		this.noScrollFlags[this.currentPage - 1] = flag;
	}


	public boolean hasGrid() {
		return (this.signatureGrid != null);
	}


	/**
	 * Only drops the static reference; objects already held by callers keep their state.
	 */
	public void resetInstance() {
		SignatureSession.instance = null;
	}


	public void setFinished() {
		this.finished = true;
	}


	/**
	 * Sets the reset url, built from the given link.
	 * @param newUrl the link to build the reset url from.
	 */
	public void setResetUrl(final String newUrl) {
		this.resetUrl = buildResetUrl(newUrl);
	}


	public int getMaxIdleTime() {
		return maxIdleTime;
	}


	/**
	 * Retrieves the authority url;
	 * @return Authority url.
	 */
	public String getAuthorityUrl() {
		return authorityUrl;
	}


	public String getStartedUrl() {
		return startedUrl;
	}


	public int getCurrentPage() {
		return currentPage;
	}


	public int getPageCount() {
		return pageCount;
	}


	public int getSavedScrollY() {
		return savedScrollY;
	}


	public void clearSavedScrollY() {
		this.savedScrollY = -1;
	}


	public boolean isFirstPage() {
		return (this.currentPage == 1);
	}


	public boolean isLastPage() {
		return (this.currentPage == this.pageCount);
	}

	/**
	 * Returns the local url of the html page that is currently displayed.
	 */
	public String getCurrentPageUrl() {
		return (String) this.pageUrls.get(this.currentPage);
	}
	

	public String getCurrentFileName() {
		// Null past the last page. Otherwise assumes the file list holds at least pageCount names.
		return (this.currentPage > this.pageCount) ? null : (String) this.htmlFileNames.get(this.currentPage - 1);
	}

	
	public boolean isCurrentNoScroll() {
		return this.noScrollFlags[this.currentPage - 1];
	}


	public boolean isNavigating() {
		return navigating;
	}


	public boolean isAfterLastPage() {
		return (this.currentPage > this.pageCount);
	}


	/**
	 * Returns the progress update link.
	 * @return The progress update link.
	 */
	public String getProgressUpdateLink() {
		return progressUpdateLink;
	}


	/**
	 * Changes the current page during the session. If the page is
	 * forwards the page counter is increased, otherwise it is decreased.
	 */
	public void advancePage() {
		// Not clamped: currentPage can pass pageCount (see isAfterLastPage) or fall below 1.
		if (this.forward) {
			this.currentPage = this.currentPage + 1;
		}
		else {
			this.currentPage = this.currentPage - 1;
		}
	}


	public String getMovePath() {
		return PathEncoder.buildMovePath();
	}


	public String getVelocityPath() {
		return PathEncoder.buildVelocityList();
	}


	public String getPressurePath() {
		return PathEncoder.buildPressureList();
	}


	public String getLocation() {
		return location;
	}


	public boolean isSignatureComplete() {
		// True only after endNavigation or setFinished with navigation stopped. beginNavigation
		// clears both.
		return (!this.navigating && this.finished);
	}
	
	
	public void beginNavigation() {
		this.navigating = true;
		this.finished = false;
	}
}
