/*
 * Drives a web view's scroll position from a native ScrollView. A sized placeholder TextView gives
 * the ScrollView the web content's height, and each scroll change is clamped and mirrored to the
 * web view. The same callback reports top, bottom and middle positions to the host listener by
 * enabling its up and down controls. The web view and host must be set before scrolling starts.
 * The settle tasks read verticalScroll and lastScroll to wait until scrolling stops.
 */
package com.garnenor.homeloader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnenor.homeloader.app.AlternateScrollAwareWebView;
import com.garnenor.homeloader.app.UploadStateListener;
import com.garnenor.homeloader.app.ZSFormViewActivity_Alternate;

public class CustomScrollView extends ScrollView {

	/**
	 * Latest offset from onScrollChanged; lastScroll holds the settle tasks' previous sample of
	 * it.
	 */
	int verticalScroll = 0;
	int lastScroll = 0;

	private TextView contentView = null;
	private int contentLength = 0;
	private int parentHeight;
	private AlternateScrollAwareWebView webView;
	// Used for interconnection between other classes
	private UploadStateListener hostActivity;
	boolean settling;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Replaces all children with a RelativeLayout holding one TextView, whose layout size then
	 * defines the scroll range.
	 */
	private void installContentView() {
		contentView = new TextView(getContext());
		this.removeAllViews();
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		relativeLayout.addView(contentView);
		addView(relativeLayout);
	}

	private int getWebViewParentHeight() {
		return (webView != null) ? ((View)webView.getParent()).getHeight() : 0;
	}

	public void clearContent() {
		contentView = null;
		this.removeAllViews();
	}

	/**
	 * Creates the placeholder on first use and sizes it to the content, so the ScrollView can
	 * scroll exactly the content height.
	 */
	public void setContentSize(final int length, final int width) {
		if (contentView == null) {
			installContentView();
		}

		this.contentLength = length;
		contentView.setLayoutParams(new RelativeLayout.LayoutParams(width, length));
		contentView.setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public void waitForScrollIdle() {
		new ScrollSettleTask(this).execute();
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event){
		// While the activity's static input lock is set, every touch is dropped before it reaches
		// this view or its children.
		if(ZSFormViewActivity_Alternate.inputLocked) return false;
		else return super.dispatchTouchEvent(event);
	}
	
	public int getCurrentVerticalScroll() {
		return verticalScroll;
	}

	public int getScrollUpperLimit() {

		// Negative when the content is shorter than the viewport, e.g. 600 - 800 = -200.
		return contentLength - parentHeight;
	}
	
	@Override
	protected void onScrollChanged(final int horizontalScroll,
			final int verticalScroll, final int oldHorizontalScroll,
			final int oldVerticalScroll) {
		super.onScrollChanged(horizontalScroll, verticalScroll,
				oldHorizontalScroll, oldVerticalScroll);

		this.verticalScroll = verticalScroll;

		// Viewport height and content length are both filled lazily; a zero result is retried on
		// the next scroll.
		if (parentHeight == 0) {
			parentHeight = getWebViewParentHeight();
		}

		int bottom = this.verticalScroll + parentHeight;
		if (contentLength == 0) {
			contentLength = (int) (webView.getContentHeight() * webView.getScale());
		}
		
		int clampedScroll = verticalScroll;
		// Past the end, the offset is pulled back so the viewport bottom sits on the content end:
		// parent 800, content 2000 and scroll 1300 give bottom 2100 and clamped 1200.
		if(bottom >= contentLength) {
			clampedScroll -= bottom - contentLength;
			// EndOfPage End
			hostActivity.setActive(true);
		}
		if(clampedScroll == 0) {
			hostActivity.setUpEnabled(false);
			hostActivity.setDownEnabled(true);
		} else if(clampedScroll == getScrollUpperLimit()) {
			hostActivity.setUpEnabled(true);
			hostActivity.setDownEnabled(false);
		} else {
			hostActivity.setDownEnabled(true);
			hostActivity.setUpEnabled(true);
		}

		if(webView != null) webView.scrollTo(horizontalScroll, clampedScroll);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every touch marks the activity as busy; the settle task clears the flag once scrolling
		// stops.
		ZSFormViewActivity_Alternate.submitting = true;
		if(ev.getAction() == MotionEvent.ACTION_UP) {
			// The task sets settling in onPreExecute, which runs during execute, so later
			// ACTION_UP events start no second task while one runs.
			if(!settling) {
				new TouchSettleTask(this).execute();
			}
		}
		return super.onTouchEvent(ev);
	}
	
	public void setSignatureHostActivity(UploadStateListener host) {
		this.hostActivity = host;
	}
	
	public void setWebView(AlternateScrollAwareWebView view) {
		this.webView = view;
	}

}
