/*
 * Handles a SetConfig command. parseRequest broadcasts a connected status, reads the settings from
 * the request XML with a pull parser, and expands each page entry into page URLs. It then binds
 * the HTML download service, whose connection sends the collected settings once it connects.
 * buildResponse always reports Success, whatever parseRequest returned.
 */
package com.garnenor.tablet.chap;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;
import android.util.Xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SetConfigHandler extends ChapRequestHandler {

    private String name;
    private int connectionTimeout;
    private String ssid;
    private String wifiPassword;
    /**
     * The package-private fields are read by HtmlDownloadConnection when the service connects.
     */
    String progressUrl;
    String url;
    int maxPages;
    private int timeout;
    int disconnectMinutes;
    boolean showHelp;
    boolean[] noScrolling;
    private ArrayList pageInfos = new ArrayList();
    /**
     * Expanded page URLs, rebuilt after each complete parse.
     */
    ArrayList pages;
    
    /**
     * Created together with the handler so that the connection can later read this handler's
     * fields.
     */
    private ServiceConnection connection = new HtmlDownloadConnection(this);

    /**
     * @param requestXml
     */
    public SetConfigHandler(Context context, String requestXml) {
        super(context, requestXml);
        tag = "SetConfigHandler";
    }

    /**
     * Builds one flag per page from a comma list whose first token picks the mode. S leaves every
     * flag false. A sets flag i-1 from token i, where T means true. N sets every flag true. Any
     * other mode leaves every flag false. Example: with maxPages 3, the list A,T,F,T gives
     * {true,false,true}. The array is sized from maxPages, so MaxPages must come before
     * NoScrolling in the XML, and an A list with more flags than maxPages throws.
     */
    private void parseNoScrolling(String noScrollingString) {
        noScrolling = new boolean[maxPages];
        if (noScrollingString != null) {
            String[] noscrollingsplit = noScrollingString.split(",");
            if (noscrollingsplit[0].equalsIgnoreCase("S")) {
                ;
            } else if (noscrollingsplit[0].equalsIgnoreCase("A")) {
                for (int i = 1; i < noscrollingsplit.length; i++) {
                    noScrolling[i - 1] = noscrollingsplit[i].equalsIgnoreCase("T");
                }
            } else if (noscrollingsplit[0].equalsIgnoreCase("N")) {
                Arrays.fill(noScrolling, true);
            }
        }

    }

    /*
    * (non-Javadoc)
    * 
    * @see com.garnenor.tablet.chap.ChapRequestHandler#parseRequest()
    */
    @SuppressWarnings("unchecked")
    @Override
    public boolean parseRequest() {

        boolean result = true;
        int eventType;
        XmlPullParser parser = Xml.newPullParser();
        String startTag;
        // A placeholder, so that start-url or page-count values have a target; each page start tag
        // replaces it.
        PageInfo pageInfo = new PageInfo(this);
        Intent notify = new Intent();
        // Broadcast before parsing, so the connected status goes out even if the request then
        // fails.
        notify.setAction("com.garnenor.NotifyServerStatus");
        notify.putExtra("chap_status"
                , "Sample Launcher Status: Connected with Example Forms server !");
        context.sendBroadcast(notify);
        try {
            // Load request xml content for parsing
            parser.setInput(stringToStream(requestXml), "UTF-8");
            eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        startTag = parser.getName();
                        if ("Name".equalsIgnoreCase(startTag)) {
                            parser.next();
                            name = parser.getText();
                        } else if ("ConnectionTimeout"
                                .equalsIgnoreCase(startTag)) {
                            parser.next();
                            // Numeric tags go through parseInt, so non-numeric text throws and the
                            // catch turns the whole parse into false.
                            connectionTimeout = Integer.parseInt(parser.getText());
                        } else if ("SSID".equalsIgnoreCase(startTag)) {
                            parser.next();
                            ssid = parser.getText();
                        } else if ("WifiPassword"
                                .equalsIgnoreCase(startTag)) {
                            parser.next();
                            wifiPassword = parser.getText();
                        } else if ("ProgressURL"
                                .equalsIgnoreCase(startTag)) {
                            parser.next();
                            progressUrl = parser.getText();
                        } else if ("URL".equalsIgnoreCase(startTag)) {
                            parser.next();
                            url = parser.getText();
                        } else if ("Timeout".equalsIgnoreCase(startTag)) {
                            parser.next();
                            timeout = Integer.parseInt(parser.getText());
                        } else if ("MaxPages".equalsIgnoreCase(startTag)) {
                            parser.next();
                            maxPages = Integer.parseInt(parser.getText());
                        } else if ("ShowHelp".equalsIgnoreCase(startTag)) {
                            parser.next();
                            showHelp = Boolean.parseBoolean(parser.getText());
                        } else if ("NoScrolling"
                                .equalsIgnoreCase(startTag)) {
                            parser.next();
                            parseNoScrolling(parser.getText());
                        } else if ("DisconnectSessionInMinutes"
                                .equalsIgnoreCase(startTag)) {
                            parser.next();
                            disconnectMinutes = Integer.parseInt(parser.getText());
                        } else if ("page".equalsIgnoreCase(startTag)) {
                            // Each page element gets a new PageInfo, which is added to pageInfos
                            // only at the matching end tag.
                            pageInfo = new PageInfo(this);
                        } else if ("start-url".equalsIgnoreCase(startTag)) {
                            parser.next();
                            pageInfo.startUrl = parser.getText();
                            System.out
                                    .println("--------------><||*||><--------------->"
                                            + pageInfo.startUrl);
                        } else if ("page-count".equalsIgnoreCase(startTag)) {
                            parser.next();
                            pageInfo.pageCount = parser.getText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Page info add
                        if ("page".equalsIgnoreCase(parser.getName())) {
                            pageInfos.add(pageInfo);
                        }
                        break;

                }
                // Loop to next terminal
                eventType = parser.next();
            }

            pages = new ArrayList();

            for (int i = 0; i < pageInfos.size(); i++) {
                // Each entry expands to count URLs by replacing everything from the last
                // underscore with _j.html. Example: start-url a/p_0.html with page-count 3 gives
                // a/p_0.html, a/p_1.html and a/p_2.html. A start URL with no underscore makes
                // substring throw.
                int count = Integer.parseInt(((PageInfo) pageInfos.get(i)).pageCount);
                String pageUrl = ((PageInfo) pageInfos.get(i)).startUrl;
                for (int j = 0; j < count; j++) {
                    String value = pageUrl.substring(pageUrl.lastIndexOf("_"));
                    // This local url shadows the field, so the field keeps the value of the URL
                    // tag.
                    String url = pageUrl.replace(value, "_" + j + ".html");
                    Log.e("Download", ">>>>" + url);
                    pages.add(url);
                }
            }

            // Bind the HTML page download service
            Intent intent = new Intent();
            // Binding is asynchronous: the download call happens later, in
            // HtmlDownloadConnection.onServiceConnected, not here.
            intent.setClassName("com.garnenor.homeloader"
                    , "com.garnenor.progress.HtmlPageDownload");
            // BIND_AUTO_CREATE starts the service if needed. isStarted is only logged and does not
            // change the result.
            boolean isStarted = context.bindService(intent, connection
                    , Context.BIND_AUTO_CREATE);
            Log.e("IS STARTED", "==============<" + isStarted + ">==================");

            // snError gets the URL field, the value of the URL tag, which GetConfigHandler reports
            // as SNError.
            GetConfigHandler.snError = url;

        } catch (Exception e) {
            // Any parse, number or binding error ends up here. The same intent is broadcast again
            // with chap_status replaced by a failure message, and the method returns false.
            e.printStackTrace();
            notify.putExtra("chap_status"
                    ,"Sample Launcher Status: Connection Failed with Example Forms server"
                            + ",Please Retry.. ");
            context.sendBroadcast(notify);
            result = false;
        }
        return result;
    }

    /*
    * (non-Javadoc)
    * 
    * @see com.garnenor.tablet.chap.ChapRequestHandler#buildResponse()
    */
    @SuppressWarnings("unchecked")
    @Override
    public String buildResponse() {
        // The reply is identical whether or not parseRequest succeeded.
        List responses = new ArrayList();
        // Status
        responses.add(new ChapElement("Status", "Success"
                , 3));
        return serializeResponse("SetConfig", responses);
    }
}
