/*
 * Pushes a finished signature into the form page through JavaScript calls, in order: the form URL,
 * the captured pen image as Base64, the form title, id and name, then submit.
 */
package com.garnenor.homeloader.app;

import android.graphics.Bitmap;
import android.util.Log;

class SignatureSubmitTask implements Runnable{
	
	final ZSFormViewActivity activity;
	SignatureSubmitTask(final ZSFormViewActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.webView.loadUrl("javascript:attachSignatureData('" + jsString(activity.formUrl) + "')");
		Bitmap bitmap = ZSFormViewActivity.captureBitmap(activity.penSurface);
		Log.d("SignatureDebug", "bitmap is null ? " + (bitmap == null));
		String base64Image = activity.bitmapToBase64(bitmap);
		// Line breaks in the Base64 text would end the single-quoted JavaScript literal, so they
		// are dropped.
		base64Image = base64Image.replace("\n", "");
		activity.webView.loadUrl("javascript:attachSignatureImg('" + base64Image + "')");
		activity.webView.loadUrl("javascript:attachSignatureSvg('" + jsString(activity.formTitle) + "','" + jsString(activity.formId) + "','" + jsString(activity.formName) + "')");
		activity.webView.loadUrl("javascript:submit()");
		
	}

	private static String jsString(final Object value) {
		String text = String.valueOf(value);
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				out.append(c);
			} else {
				out.append(String.format("\\u%04x", (int) c));
			}
		}
		return out.toString();
	}
	
}
