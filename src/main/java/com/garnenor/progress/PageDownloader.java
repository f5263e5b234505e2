/*
 * Downloads pages over HTTPS into local files and posts status messages to the server, trusting a
 * certificate authority loaded from the app's assets and checking host names with the platform
 * default verifier. The trust managers are built once and shared by all instances through a static
 * field. downloadPage counts repeated malformed-page results for the same URL; checkFailureLimit
 * reports and clears that count once it reaches seven, and resetFailures clears it after a
 * success.
 */
package com.garnenor.progress;

import android.content.Context;

import com.garnenor.signature2.SignatureSession;
import com.garnenor.webPages.FileUtils;
import com.garnenor.webPages.PageException;
import com.garnenor.webPages.PageLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class PageDownloader {

	private String tag = PageDownloader.class.getSimpleName();
	private SignatureSession session = SignatureSession.getInstance();
	/**
	 * Built on first use by applyTrustedCertificate and reused by every later connection of any
	 * instance.
	 */
	private static TrustManager[] trustManagers = null;

	// Failure tracking
	private int failureCount = 0;
	/**
	 * An empty string means no URL has failed since the last reset; recordFailure compares against
	 * it case-insensitively.
	 */
	private String lastFailedUrl = "";

	/**
	 * Makes the connection trust the certificate bundled in the assets.
	 */
	private void applyTrustedCertificate(Context context,
			HttpsURLConnection connection) throws PageException {
		// Any failure while reading the asset, building the key store or setting up TLS is
		// rethrown as a PageException, so callers handle one exception type.
		try {
			/* Create and configure ssl socket factory */
			if (trustManagers == null) {
				// Load CAs from an InputStream
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				/*
				 * Loading the certificate from the assets, needed in order to use
				 * https
				 */
				InputStream caInput = context.getAssets().open(
						"server_ca.crt");
				Certificate ca;
				try {
					// The finally block closes the asset stream even when parsing fails.
					ca = cf.generateCertificate(caInput);
				} finally {
					caInput.close();
				}

				// Create a KeyStore containing our trusted CAs
				String keyStoreType = KeyStore.getDefaultType();
				KeyStore keyStore = KeyStore.getInstance(keyStoreType);
				// Loading with a null stream creates an empty key store, so the bundled CA becomes
				// its only trusted entry.
				keyStore.load(null, null);
				keyStore.setCertificateEntry("ca", ca);

				// Create a TrustManager that trusts the CAs in our KeyStore
				String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
				TrustManagerFactory tmf = TrustManagerFactory
						.getInstance(tmfAlgorithm);
				tmf.init(keyStore);
				trustManagers = tmf.getTrustManagers();
			}

			// Create an SSLContext that uses our TrustManager
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// A new SSLContext is made per connection but shares the cached trust managers; null
			// key managers mean no client certificate is sent.
			sslContext.init(null, trustManagers, null);

			connection.setSSLSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			throw new PageException(e);
		}
	}
	
	/**
	 * Counts repeats of the same failing URL: failures on a, a, then b give counts 1, 2, then 1
	 * with b as the last URL.
	 */
	private void recordFailure(String url) {
		if(lastFailedUrl.equalsIgnoreCase(url)){
			failureCount++;
		}else{
			lastFailedUrl = url;
			failureCount = 1;
		}
	}
	public void resetFailures() {
		failureCount = 0;
		lastFailedUrl = "";
	}
	/** 
		Downloads the page at requestedURL into a local file; throws if the page
		does not end with </html>.
	 **/
	public boolean downloadPage(Context context, String requestedURL)
			throws PageException {
		BufferedReader reader;
		try {
			URL url = new URL(requestedURL);
			String filename = url.getFile().substring(1);

			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
			con.setHostnameVerifier(new PageHostnameVerifier(this));
			applyTrustedCertificate(context, con);

			con.setReadTimeout(60000);
			con.setConnectTimeout(60000);
			con.setRequestMethod("GET");
			con.setDoInput(true);
			con.setDoOutput(true);
			con.connect();

			// The code is only logged; an error status makes getInputStream throw, which ends in
			// the outer catch.
			int responseCode = con.getResponseCode();
			
			String lastLine = new String();
			String line = "";
			String writefile = FileUtils.resolveFilePath(context, filename);
			PageLogger.showMessage(context, "DOWNLOAD: [" + responseCode+ "] filePath: "  + writefile);

			reader = new BufferedReader(new InputStreamReader(
					con.getInputStream()));

			// false truncates any existing file of the same name instead of appending.
			FileWriter filewriter = new FileWriter(writefile, false);
			// Always wrap FileWriter in BufferedWriter.
			BufferedWriter bufferedWriter = new BufferedWriter(filewriter);
			// readLine strips line terminators and newLine writes the platform separator; lastLine
			// keeps the final line for the completeness check below.
			while ((line = reader.readLine()) != null) {
				bufferedWriter.write(line);
				bufferedWriter.newLine();
				lastLine = line;
			}
			reader.close();
			bufferedWriter.close();
			// Only the last line is checked, so an empty response or trailing text after the
			// closing tag counts as a failure and is recorded before throwing.
			if( !lastLine.endsWith("</html>") ){
				recordFailure(url.toString());
				PageLogger.showMessage(context, "malformed Html for URL : " + url);
				throw new PageException(new IOException("malformed Html for URL : " + url));
			}
			return true;
		} catch (Exception e) {
			throw new PageException(e);
		}
	}

	/**
	 * Posts form progress (1), an auto submission callback (2) or a reset
	 * request (3); returns whether the server answered 200.
	 */
	public boolean sendRequest(Context context, String formProgress,
			int requestCallID) throws PageException {
		try {
			
			String requestUrl = "";
			String requestData = "";

			// Any other requestCallID leaves requestUrl empty, so new URL fails and a
			// PageException is thrown.
			switch (requestCallID) {
			case 1:
				requestData = "currentFormProgress@" + formProgress;
				requestUrl = session.getProgressUpdateLink();
				break;
			case 2:
				requestData = "DisconnectedSessionAutoSubmissionCallback";
				requestUrl = session.getProgressUpdateLink();
				break;
			case 3:
				requestData = "ResetConnection";
				requestUrl = session.getResetUrl();
				break;
			}

			System.out.println("=URL===============>" + requestUrl);
			URL url = null;

			HttpsURLConnection con;
			url = new URL(requestUrl);
			con = (HttpsURLConnection) url.openConnection();
			con.setHostnameVerifier(new PostHostnameVerifier(this));
			applyTrustedCertificate(context, con);			
			con.setReadTimeout(60000);
			con.setConnectTimeout(60000);
			con.setRequestMethod("POST");
			con.setDoInput(true);
			con.setDoOutput(true);

			OutputStream os = con.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
					os, "UTF-8"));
			// The body is one form field, e.g. mode 1 with progress "3" sends
			// xmldata=currentFormProgress%403 because the @ is URL-encoded.
			writer.write("xmldata=" + URLEncoder.encode(requestData, "UTF-8"));
			writer.flush();
			writer.close();

			con.connect();

			int responseCode = con.getResponseCode();
			// Only exactly 200 counts as success; any other status returns false without throwing.
			if (responseCode == 200) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			throw new PageException(e);
		}
	}

	/**
	 * Returns true, and resets the failure tracking, once the failure count
	 * has reached the limit.
	 */
	public boolean checkFailureLimit() {
		// Reaching seven clears the tracking, so the next failure of any URL starts counting from
		// one again.
		int failureLimit = 7;
		if (failureCount >= failureLimit) {
			failureCount = 0;
			lastFailedUrl = "";
			return true;
		} else {
			return false;
		}
	}

}
