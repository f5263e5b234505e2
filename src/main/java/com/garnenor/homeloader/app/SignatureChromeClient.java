/*
 * Serves as a chrome client owned by a SignatureDataUploader and passes progress reports through
 * to the default handling without acting on them.
 */
package com.garnenor.homeloader.app;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class SignatureChromeClient extends WebChromeClient {
    final SignatureDataUploader uploader;

    SignatureChromeClient(SignatureDataUploader uploader) {
        this.uploader = uploader;
    }

    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
    }
}
