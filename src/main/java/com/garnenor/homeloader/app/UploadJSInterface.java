package com.garnenor.homeloader.app;

/**
 * The Class UploadJSInterface.
 */
final class UploadJSInterface {

    final SignatureDataUploader uploader;

    /**
     * Instantiates a new jS interface.
     *
     * @param uploader the uploader
     */
    UploadJSInterface(SignatureDataUploader uploader) {
        this.uploader = uploader;
    }

    /**
     * Show signature pad.
     *
     * @param elementName the element name
     * @param x the x
     * @param y the y
     * @param width the width
     * @param height the height
     * @param pageSource the page source
     * @param modifiedDate the modified date
     */
    public void showSignaturePad(String elementName, int x, int y, int width, int height, String pageSource, String modifiedDate) {
        // The arguments are not used. The work is posted to the uploader's handler, so it runs on
        // that handler's thread rather than on the WebView's JavaScript bridge thread.
        uploader.mHandler.post(new PageLoadRunnable(this));
    }

    /**
     * Next button press.
     *
     * @param url the url
     */
    public void nextButtonPress(String url) {
    }

    /**
     * Goto splash.
     */
    public void gotoSplash() {
    }
}
