/*
 * Answers a GetConfig command with a fixed list of device settings. The screen size is read at
 * call time, the version, name and type are constant strings, and the remaining values come from
 * public static fields that other code assigns; for example, SetConfigHandler stores its URL in
 * snError. There is nothing to parse, so parseRequest always succeeds.
 */
package com.garnenor.tablet.chap;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import com.garnenor.tablet.ServiceHolder;

public class GetConfigHandler extends ChapRequestHandler {

    /**
     * Shared static state, written elsewhere and only read here, so each response reports whatever
     * was assigned last. deviceName has no initial value and starts null.
     */
    public static String currentUrl = "NONE";
    public static String battery = "";
    public static String serialNum = "";
    public static String snError = "NONE";
    public static String deviceName;

    public GetConfigHandler(Context context, String requestXml) {
        super(context, requestXml);
        tag = "GetConfigHandler";
    }

    public boolean parseRequest() {
        return true;
    }

    @SuppressWarnings("unchecked")
    public String buildResponse() {
        // Get display width and height
        WindowManager wm = (WindowManager) ServiceHolder.service
                .getSystemService(Context.WINDOW_SERVICE);
        
        // The display size is fetched through ServiceHolder.service, so that field must be set
        // before buildResponse runs.
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        
        // Response content
        List responses = new ArrayList();
        responses.add(new ChapElement("Status", "Accept", 3));
        responses.add(new ChapElement("SerialNum", serialNum, 3));
        responses.add(new ChapElement("DisplayWidth", String.valueOf(screenWidth)
                , 3));
        responses.add(new ChapElement("DisplayHeight", String.valueOf(screenHeight)
                , 3));
        responses.add(new ChapElement("FWVersion", "A.1.0.0", 3));
        responses.add(new ChapElement("Name", "TABLET-DEMO", 3));
        responses.add(new ChapElement("ConnectionTimeout", "Keep-alive"
                , 3));
        responses.add(new ChapElement("DeviceName", deviceName, 3));
        responses.add(new ChapElement("Battery", battery, 3));
        responses.add(new ChapElement("TabletType", "Android"
                , 3));
        
        responses.add(new ChapElement("CurrentUrl", currentUrl, 3));
        responses.add(new ChapElement("SNError", snError, 3));

        // Every item has type 3, so the reply is a flat list of text elements under Response.
        return serializeResponse("GetConfig", responses);
    }

}
