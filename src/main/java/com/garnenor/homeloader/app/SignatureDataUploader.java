package com.garnenor.homeloader.app;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.SparseArray;
import android.util.Xml;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garnenor.webPages.CrashHandler;
import com.garnenor.webPages.FileUtils;
import com.garnenor.webPages.PageLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Class SignatureDataUploader.
 */
public class SignatureDataUploader {

    /** The Constant DATA_POST_TIME_OUT. */
    static final int    DATA_POST_TIME_OUT     = 180000;

    /** The Constant PAGE_LOAD_TIME_OUT. */
    static final int    PAGE_LOAD_TIME_OUT     = 60000;

    /** The Constant SESSION_END_URL. */
    private static final String SESSION_END_URL        = "user_is_finished.html";

    /** The Constant ERROR_LINK_PATTERN. */
    static final String ERROR_LINK_PATTERN     = "Error";

    /** The Constant DATA_LOSS_ERROR_END_POINT. */
    static final String DATA_LOSS_ERROR_END_POINT = "EError";

    /** The context. */
    Context mContext;

    /** The web view. */
    WebView mWebView;

    /** The handler. */
    Handler mHandler;

    /** The counter. */
    int         counter;

    /** The m total page count. */
    int         mTotalPageCount;

    /** The m file name. */
    protected String mFileName              = "";

    /** The length. */
    private int     length                  = 0;

    /** The url to load. */
    protected String mUrlToLoad;

    /** The input stream. */
    private FileInputStream inputStream;

    /** The event type. */
    private int eventType;

    /** The m tim task. */
    PageTimeoutTask      mTimTask;

    /** The m timer. */
    Timer                mTimer        = new Timer();

    /** The is upload underway. */
    private boolean isUploadUnderway;

    /** The total length. */
    private long            totalLength   = 0;

    /** The m set config xmlpath. */
    private String          mSetConfigXmlpath;

    /** The m fatal error urls. */
    HashMap<String, Integer> mFatalErrorUrls = new HashMap<String, Integer>();

    /** The m url list. */
    SparseArray<String>      mUrlList        = new SparseArray<String>();

    /** The is notified to relaunch. */
    boolean isNotifiedToRelaunch;

    /** The m url error. */
    String mURLError               = "";

    int simulationCounter = 0;

    /**
     * Instantiates a new signature data uploader.
     * 
     * @param context the context
     * @param handler the handler
     * @param label the label
     * @param iTotalPageCount the i total page count
     */
    public SignatureDataUploader(Context context, Handler handler, TextView label,
            int iTotalPageCount) {
        // The crash handler becomes the default uncaught exception handler only while
        // CrashHandler.isCrashing is set.
        if (CrashHandler.isCrashing) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
        }

        mContext = context;
        mWebView = new WebView(context);
        mHandler = handler;
        // One more than the given count. doTerminateSession sets counter to this value once the
        // session end page has fully loaded.
        mTotalPageCount = iTotalPageCount + 1;

        setUploadUnderway(true);
        isNotifiedToRelaunch = false;
        mWebView.setWebChromeClient(new SignatureChromeClient(this));
        mWebView.setWebViewClient(new UploadWebViewClient(this));
    }

    /**
     * Decode.
     * 
     * @param value the value
     * @return the string
     */
    private String decode(String value) {
        // Besides returning the text, this sets the length field as a side effect. postActions
        // reads length right after each call, so each decode must come before its length read.
        String result = "";
        if (value != null && !value.equalsIgnoreCase("")) {
            byte[] decode = Base64.decode(value.getBytes(), Base64.DEFAULT);
            result = new String(decode);
            length = result.length();
        } else {
            // A null or empty value becomes "NA" with length 2, so every field still sends a
            // value.
            result = "NA";
            length = 2;
        }
        return result;
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string.
     * 
     * @param value the value
     * @return the escaped value
     */
    private static String escapeJs(String value) {
        // Backslashes must be escaped first. Otherwise the backslashes added for quotes and
        // newlines would be doubled. Example: a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Do terminate session.
     * 
     * @param url the url
     * @param progress the progress
     * @return true, if successful
     */
    final boolean doTerminateSession(final String url, final int progress) {
        // This is true only when the session end page has finished loading completely (progress
        // 100).
        if (url != null && url.endsWith(SESSION_END_URL) && progress == 100) {
            counter = mTotalPageCount;
            return true;
        }
        return false;
    }

    /**
     * Initiate page time out.
     * 
     * @param url the url
     * @param task the task
     * @param timeOut the time out
     */
    final void initiatePageTimeOut(final String url, PageTimeoutTask task, final int timeOut) {
        // Nothing is scheduled for a null URL or for the session end page.
        if (url != null && (url == null || !url.endsWith(SESSION_END_URL))) {
            if (task != null) {
                task.cancel();
                mTimTask = null;
            }
            // Cancelled tasks stay in the timer queue until purged, so they are removed before the
            // new timeout is scheduled.
            mTimer.purge();
            mTimTask = new PageTimeoutTask(this, url, timeOut);
            mTimer.schedule(mTimTask, timeOut);
        }
    }

    /**
     * Checks if is not security error.
     * 
     * @param errorCode the error code
     * @return true, if is not security error
     */
    final boolean isNotSecurityError(final int errorCode) {
        // Returns false only for the codes -4, -11, -5 and -3.
        return errorCode != WebViewClient.ERROR_AUTHENTICATION && errorCode != WebViewClient.ERROR_FAILED_SSL_HANDSHAKE && errorCode != WebViewClient.ERROR_PROXY_AUTHENTICATION && errorCode != WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME;
    }

    /**
     * Parse by name.
     * 
     * @param mSourceURL the source Url
     * @return the config of the matching page, or null
     */
    final LoaderConfig parseByName(String mSourceURL) {
        XmlPullParser xmlParser = Xml.newPullParser();
        LoaderConfig config = new LoaderConfig();
        boolean sourceNameFound = false;
        try {
            inputStream = new FileInputStream(mSetConfigXmlpath);
            xmlParser.setInput(inputStream, "UTF-8");
            eventType = xmlParser.getEventType();
            // The first page element whose name attribute matches mSourceURL, ignoring case, wins.
            // Child elements are read only while that page is open.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    String elementName = xmlParser.getName();
                    if ("pages".equalsIgnoreCase(elementName)) {

                    } else if ("page".equalsIgnoreCase(elementName)) {
                        String sourceName = xmlParser.getAttributeValue("", "name");
                        if (sourceName.equalsIgnoreCase(mSourceURL)) {
                            sourceNameFound = true;
                            config.setSource(sourceName);
                        } else {
                            sourceNameFound = false;
                        }
                    } else if ("SignatureFieldColor".equalsIgnoreCase(elementName)
                            && sourceNameFound) {
                    } else if ("SignatureFieldCoordinates".equalsIgnoreCase(elementName)
                            && sourceNameFound) {
                        // Moves to the element's text.
                        eventType = xmlParser.next();
                        config.setSignatureCoordinates(xmlParser.getText());
                    } else if ("SignatureFields".equalsIgnoreCase(elementName) && sourceNameFound) {
                    } else if ("SignatureFieldPressure".equalsIgnoreCase(elementName)
                            && sourceNameFound) {
                        eventType = xmlParser.next();
                        config.setSignaturePressure(xmlParser.getText());
                    } else if ("SignatureFieldSpeed".equalsIgnoreCase(elementName)
                            && sourceNameFound) {
                        eventType = xmlParser.next();
                        config.setSignatureSpeed(xmlParser.getText());
                    } else if ("WebViewHeight".equalsIgnoreCase(elementName) && sourceNameFound) {
                        eventType = xmlParser.next();
                        config.setWebViewHeight(xmlParser.getText());
                    } else if ("WebViewWidth".equalsIgnoreCase(elementName) && sourceNameFound) {
                        eventType = xmlParser.next();
                        config.setWebViewWidth(xmlParser.getText());
                    } else if ("CapturedImage".equalsIgnoreCase(elementName) && sourceNameFound) {
                    } else if ("GPSCoordinates".equalsIgnoreCase(elementName) && sourceNameFound) {
                        eventType = xmlParser.next();
                        config.setGpsCoordinates(xmlParser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String elememtName = xmlParser.getName();
                    // The config is returned when the matching page closes. Reaching the end of
                    // the document, or an I/O or parse error, returns null.
                    if (elememtName.equalsIgnoreCase("page") && sourceNameFound) {
                        return config;
                    }
                    break;
                default:
                    break;
                }
                eventType = xmlParser.next();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Passes the decoded signature data to the page and posts the form data.
     *
     * @param mPage the m page
     * @param value the value
     */
    final void postActions(LoaderConfig mPage, String value) {

        this.simulationCounter = new Random().nextInt(1000);
        totalLength = 0;
        if (mPage != null) {
            // In each call, decode runs before length is read, because string concatenation is
            // evaluated left to right. The length passed is therefore that field's own decoded
            // length.
            mWebView.loadUrl("javascript:setSignatureCoordinatesFromDevice('"
                    + escapeJs(decode(mPage.getSignatureCoordinates())) + "'," + length + ")");
            totalLength = totalLength + length;
            mWebView.loadUrl("javascript:setGPSCoordinatesFromDevice('"
                    + escapeJs(decode(mPage.getGpsCoordinates())) + "'," + length + ")");
            totalLength = totalLength + length;
            mWebView.loadUrl("javascript:setSignatureSpeedFromDevice('"
                    + escapeJs(decode(mPage.getSignatureSpeed())) + "'," + length + ")");
            totalLength = totalLength + length;
            mWebView.loadUrl("javascript:setSignaturePressureFromDevice('"
                    + escapeJs(decode(mPage.getSignaturePressure())) + "'," + length + ")");
            totalLength = totalLength + length;

            mWebView.loadUrl("javascript:setWebviewHeightFromDevice('"
                    + escapeJs(decode(mPage.getWebViewHeight())) + "'," + length + ")");
            totalLength = totalLength + length;

            mWebView.loadUrl("javascript:setWebviewWidthFromDevice('"
                    + escapeJs(decode(mPage.getWebViewWidth())) + "'," + length + ")");
            totalLength = totalLength + length;
        }
        // The total is the sum of the six decoded lengths. For example, six empty fields give 6 ×
        // 2 = 12. If mPage is null, the form is still posted, with 0.
        mWebView.loadUrl("javascript:postFormDataForDevice(" + totalLength + ")");
    }

    /**
     * Reattempt upload.
     */
    private void reattemptUpload() {
        if (mURLError != null) {
            PageLogger.showMessage(mContext, "REATTEMPTING UPLOAD AFTER URL ERROR: " + mURLError);
            mWebView.stopLoading();
            mWebView.loadUrl(mURLError);
        }
    }

    /**
     * Was upload underway.
     * 
     * @return true, if successful
     */
    private boolean wasUploadUnderway() {
        return isUploadUnderway && mURLError != null;
    }

    /**
     * If expiry fatal.
     * 
     * @param timeOut the time out
     * @param mSourceURL the m source url
     * @return true, if successful
     */
    public boolean ifExpiryFatal(final int timeOut, final String mSourceURL) {
        Integer currentCountObject = mFatalErrorUrls.get(mSourceURL);
        if (currentCountObject == null) {
            // A first expiry counts 1, whatever its timeout.
            currentCountObject = 1;
            mFatalErrorUrls.put(mSourceURL, currentCountObject);
        } else {
            // Later data post timeouts weigh 3 and other timeouts weigh 1. For example, a page
            // timeout (1) followed by a data post timeout (4) and then any further timeout reaches
            // 5. Alternatively, five page timeouts reach 5.
            if (timeOut == DATA_POST_TIME_OUT) {
                currentCountObject += 3;
                mFatalErrorUrls.put(mSourceURL, currentCountObject);
            } else {
                currentCountObject += 1;
                mFatalErrorUrls.put(mSourceURL, currentCountObject);
            }
        }
        // An expiry is fatal once its count reaches 5. Counts are kept per URL and are never reset
        // here.
        return currentCountObject >= 5;
    }

    /**
     * Inits the.
     * 
     * @param targetUrl the target url
     * @param context the context
     */
    public void init(final String targetUrl, Context context) {
        mWebView.loadUrl(targetUrl);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadsImagesAutomatically(false);
        mWebView.getSettings().setSaveFormData(true);

        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setUseWideViewPort(false);

        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Page scripts reach the bridge object under the name "garnenor".
        mWebView.addJavascriptInterface(new UploadJSInterface(this), "garnenor");
        /* Path of the signature config file */
        mSetConfigXmlpath = FileUtils.getFilePath(context, "SignatureFile.xml");
    }

    /**
     * Checks if is upload underway.
     * 
     * @return true, if is upload underway
     */
    public boolean isUploadUnderway() {
        return isUploadUnderway;
    }

    /**
     * Notify app relaunch.
     */
    public void notifyAppRelaunch() {
        isNotifiedToRelaunch = true;
    }

    /**
     * Restart upload.
     */
    public void restartUpload() {

        // Nothing is reloaded, and the underway flag is left unchanged, while mUrlToLoad is null.
        if (mUrlToLoad != null) {
            System.out.println("=Error======URL AFTER UPLOAD======" + mUrlToLoad);
            mWebView.loadUrl(mUrlToLoad);
         setUploadUnderway(true);
        }

    }

    /**
     * Sets the upload underway.
     * 
     * @param isUploadUnderway the new upload underway
     */
    public void setUploadUnderway(boolean isUploadUnderway) {
        this.isUploadUnderway = isUploadUnderway;
    }
}
