/*
 * Front handler for an incoming CHAP request. It reads the root element's cmd attribute with a DOM
 * parser, creates the matching concrete handler, and forwards parseRequest and buildResponse to
 * it. Callers must run handleRequest first, because it sets both the command and the delegate that
 * the other calls rely on. Ping and unknown commands get no delegate, so handleRequest returns
 * false for them.
 */
package com.garnenor.tablet.chap;

import android.content.Context;
import android.util.Log;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChapHandlerProxy extends ChapRequestHandler {

    protected String cmd;
    private ChapRequestHandler delegate;

    /*
    * (non-Javadoc)
    * 
    * @see com.garnenor.tablet.chap.ChapRequestHandler#ChapRequestHandler(Context, String)
    */
    public ChapHandlerProxy(Context context, String requestXml) {
        super(context, requestXml);
    }

    /**
     * Matching is case-insensitive. The new handler gets this proxy's context and full request
     * text, so it parses the same XML again. Returns null for Ping and for any unrecognised
     * command.
     */
    private ChapRequestHandler createHandler(String cmd) {
        ChapRequestHandler handler = null;

        if ("LoginRequest".equalsIgnoreCase(cmd)) {
            handler = new LoginHandler(context, requestXml);
        } else if ("GetConfig".equalsIgnoreCase(cmd)) {
            handler = new GetConfigHandler(context, requestXml);
        } else if ("SetConfig".equalsIgnoreCase(cmd)) {
            handler = new SetConfigHandler(context, requestXml);
        } else if ("Ping".equalsIgnoreCase(cmd)) {
            // Ping has no handler.
        } else {
            Log.e("ChapHandlerProxy", "Invalid cmd method!");
        }

        return handler;

    }

    /**
     * Returns true only when the XML parses and its root element is named exactly Request, which
     * is case-sensitive unlike the command match. The ChapException thrown below and any parser
     * error are caught and simply produce false.
     */
    private boolean parseCommand() {
        boolean result = false;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        Element root;
        try {
            builder = factory.newDocumentBuilder();
            Document doc = builder.parse(stringToStream(requestXml));

            root = doc.getDocumentElement();
            // Try to get REQUEST cmd
            if (!"Request".equals(root.getNodeName())) {
                throw new ChapException("Unknow chap request.");
            } else {
                cmd = root.getAttribute("cmd");
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /*
    * (non-Javadoc)
    * 
    * @see com.garnenor.tablet.chap.ChapRequestHandler#parseRequest()
    */
    @Override
    public boolean parseRequest() {
        // Valid only after handleRequest has installed a delegate.
        return delegate.parseRequest();
    }

    /*
    * (non-Javadoc)
    * 
    * @see com.garnenor.tablet.chap.ChapRequestHandler#buildResponse()
    */
    @Override
    public String buildResponse() {
        return delegate.buildResponse();
    }

    /**
     * Runs the three steps in order: read the command, create the delegate, let it parse. Returns
     * true only if all three succeed, and logs whichever step failed.
     */
    public boolean handleRequest() {
        boolean result = false;

        if (!parseCommand()) {
            Log.e("ChapHandlerProxy"
                    , "Get method(CMD) failed, maybe it's invalid chap request...");
        } else {
            delegate = createHandler(cmd);
            if (delegate == null) {
                Log.e("ChapHandlerProxy", "No delegate for this method(" + cmd + ")");
            } else if (!parseRequest()) {
                Log.e("ChapHandlerProxy"
                        , "Parse request failed, maybe it's invalid chap request...");
            } else {
                Log.i("ChapHandlerProxy", "Parse request successfully, method is [" + cmd + "].");
                result = true;
            }
        }

        return result;
    }

    /**
     * @return the cmd
     */
    public String getCmd() {
        return cmd;
    }

    /**
     * @return the delegate
     */
    public ChapRequestHandler getDelegate() {
        return delegate;
    }
}
