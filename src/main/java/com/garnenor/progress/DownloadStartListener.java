package com.garnenor.progress;

import com.garnenor.signature2.SignatureSession;
import com.garnenor.tablet.DownloadHtmlPagesStub;

class DownloadStartListener extends DownloadHtmlPagesStub {
	final HtmlPageDownload service;
	DownloadStartListener(HtmlPageDownload downloadService) {
		service = downloadService;
	}
	@Override
	public boolean downloadHtmlPages( boolean show_help, boolean[] no_scroll, String html_url, 
										int page_count, int maxIdleMinutes, String[] pageURLs,
										String resetUrl ){
		// save the resume path so the session can be reset to that point
		SignatureSession.getInstance().setResetUrl(resetUrl);
		
		// Let's create a new thread to set up the download process (state 3: started). 
		service.broadcastDownloadState(3, null);
		Thread thread = new Thread(new DownloadTask(this, pageURLs,
				page_count, html_url, show_help, no_scroll, resetUrl, maxIdleMinutes));
		thread.start();
		// Return at once; callers listen for the download state broadcasts
		return false;
	}
}
