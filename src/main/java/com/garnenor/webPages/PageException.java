/*
 * Wraps a caught exception and replaces its text with a short category chosen by the wrapped type.
 * Certificate errors map to a secure-connection message, and IOExceptions map to "IO Exception".
 * getMessage returns that chosen text instead of the superclass message. Because super() is called
 * without arguments, the wrapped exception is not kept as the cause.
 */
package com.garnenor.webPages;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class PageException extends Exception{
	private String message;
	public PageException(Exception e){
		super();
		if(e instanceof CertificateException){
			message = "Failed to establish secure Connection";
		}else if(e instanceof IOException){
			message = "IO Exception";
			if (e instanceof SocketTimeoutException
					|| e instanceof ConnectTimeoutException
					|| e instanceof HttpHostConnectException
					|| e instanceof SocketException
					|| e instanceof InterruptedIOException
					|| e instanceof UnsupportedEncodingException) {
				
			}
		}else if(e instanceof KeyStoreException
				|| e instanceof NoSuchAlgorithmException
				|| e instanceof MalformedURLException
				|| e instanceof KeyManagementException
				|| e instanceof ProtocolException){
			
		}else{
			// Any other type, runtime exceptions included, is also labelled "IO Exception".
			message = "IO Exception";
		}
	}
	@Override
	public String getMessage() {
		return message;
	}
}
