/*
 * Hands host name checks for the POST requests of PageDownloader.sendRequest to the platform's
 * default HttpsURLConnection verifier, returning its result unchanged.
 */
package com.garnenor.progress;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class PostHostnameVerifier implements HostnameVerifier {
		final PageDownloader downloader;
		PostHostnameVerifier(PageDownloader downloader) {
			this.downloader = downloader;
		}
		@Override
		public boolean verify(String requestURL, SSLSession sslSession) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(requestURL, sslSession);
		}
	}
