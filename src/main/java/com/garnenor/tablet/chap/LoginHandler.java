package com.garnenor.tablet.chap;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import com.garnenor.tablet.util.NetworkUtils;

public class LoginHandler extends ChapRequestHandler {

    private String deviceSecret = "DEVICE_SECRET_PLACEHOLDER";
    private String agentSecret = "AGENT_SECRET_PLACEHOLDER";

    private String name;
    private int phase;
    private String chapIdentifier;
    private String chapChallenge;
    private String deviceResponse;
    private String chapResponse;

    /**
     * Login handler constructor.
     * 
     * @param requestXml
     */
    public LoginHandler(Context context, String requestXml) {
        super(context, requestXml);
    }

    /**
     * Create a random hex value from the given number of random bytes.
     * 
     * @param byteCount Number of random bytes; the returned hex string is twice as long.
     * @return A valid String. (null if failed)
     */
    private String randomHex(int byteCount) {
        int index = 0;
        String result = null;
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'a', 'b', 'c', 'd', 'e', 'f' };
        // Create a random object and buffer for storing random result.
        if (byteCount > 0) {
            byte[] randomBuff = new byte[byteCount];
            new SecureRandom().nextBytes(randomBuff);

            char[] tempBuff = new char[byteCount * 2];
            for (int i = 0; i < randomBuff.length; i++) {
                byte b = randomBuff[i];
                tempBuff[index++] = hexDigits[Math.abs(b >> 4)];
                tempBuff[index++] = hexDigits[b & 0x0f];
            }
            result = new String(tempBuff);
        }
        return result;
    }

    private String computeChap(String identifier, String sharedSecret, String challenge) {
        // Parse identifier
        byte[] identifierBuff = NetworkUtils.hexToBytes(identifier);
        Log.d("Debug", ">>>>>>id length = " + identifierBuff.length);
        // Parse shared secret
        byte[] sharedSecretBuff = sharedSecret.getBytes();
        // Parse challenge
        byte[] challengeBuff = NetworkUtils.hexToBytes(challenge);
        // Merge challenge into one
        byte[] cha = new byte[identifierBuff.length + sharedSecretBuff.length
                + challengeBuff.length];
        System.arraycopy(identifierBuff, 0, cha, 0, identifierBuff.length);
        System
        .arraycopy(sharedSecretBuff, 0, cha, identifierBuff.length
                , sharedSecretBuff.length);
        System.arraycopy(challengeBuff, 0, cha, identifierBuff.length + sharedSecretBuff.length
                , challengeBuff.length);
        // Calculate MD5
        return NetworkUtils.md5Hex(cha);
    }

    /*
    * (non-Javadoc)
    * 
    * @see com.garnenor.tablet.chap.ChapRequestHandler#parseRequest()
    */
    @Override
    public boolean parseRequest() {
        boolean result = true;
        XmlPullParser parser = Xml.newPullParser();

        try {
            // Load request xml content for parsing
            parser.setInput(stringToStream(requestXml), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String startTag = parser.getName();
                        if ("Name".equalsIgnoreCase(startTag)) {
                            parser.next();
                            name = parser.getText();
                        } else if ("Phase".equalsIgnoreCase(startTag)) {
                            parser.next();
                            phase = Integer.parseInt(parser.getText());
                            Log.d("LoginHandler", ">>>>>>>>Current login step>>>>>" + phase);
                        } else if ("ChapResponse".equalsIgnoreCase(startTag)) {
                            parser.next();
                            chapResponse = parser.getText();
                        } else if ("ChapIdentifier".equalsIgnoreCase(startTag)) {
                            parser.next();
                            chapIdentifier = parser.getText();
                        } else if ("ChapChallenge".equalsIgnoreCase(startTag)) {
                            parser.next();
                            chapChallenge = parser.getText();
                        }
                        break;
                }
                // Loop to next terminal
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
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
        List responses = new ArrayList();

        // Warm: If Agent chap response is wrong, status must be return
        // "Reject", and login step must be 2
        String returnStatus = "Accept";
        if (phase == 2) {
            if (!deviceResponse.equalsIgnoreCase(chapResponse)) {
                returnStatus = "Reject";
            }
        }

        // Status
        responses.add(new ChapElement("Status", returnStatus, 3));
        responses.add(new ChapElement("Name", name, 3));
        // Phase step
        if (phase == 1) {
            responses.add(new ChapElement("Phase", "1", 3));
        } else {
            responses.add(new ChapElement("Phase", "2", 3));
        }
        responses.add(new ChapElement("CHAP", null, 1));
        // If phase(login step) is 1, tab need send chapChallenge to Agent
        if (phase == 1) {
            String identifier = randomHex(1);
            String challenge = randomHex(1024);
            responses.add(new ChapElement("ChapIdentifier", identifier, 3));
            responses.add(new ChapElement("ChapChallenge", challenge, 3));
            deviceResponse = computeChap(identifier, deviceSecret, challenge);
            Log.d("LoginHandler", ">>>>>>>>>>>>get device response>>>>>>>>" + deviceResponse);
        } else if (phase == 2) {
            // If phase(login step) is 2, need send chapResponse to Agent
            chapResponse = computeChap(chapIdentifier, agentSecret, chapChallenge);
            responses.add(new ChapElement("ChapResponse", chapResponse, 3));
        }
        responses.add(new ChapElement("CHAP", null, 2));

        // serialize response
        return serializeResponse("LoginRequest", responses);
    }

    /**
     * @param deviceResponse The deviceResponse to set
     */
    public void setDeviceResponse(String deviceResponse) {
        this.deviceResponse = deviceResponse;
    }

    /**
     * @return The deviceResponse
     */
    public String getDeviceResponse() {
        Log.d("LoginHandler", "getDeviceResponse, login step:" + phase);
        if (phase == 2) {
            return null;
        }
        return deviceResponse;
    }

    /**
     * @return The agent chap response
     */
    public String getChapResponse() {
        if (phase == 1) {//login first step
            return null;
        }
        return chapResponse;
    }

    /**
     * Get login step.
     * 
     * @return current login step of the agent
     */
    public int getPhase() {
        return phase;
    }

}
