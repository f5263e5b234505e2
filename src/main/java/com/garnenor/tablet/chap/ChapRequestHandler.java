/*
 * Base for CHAP request handlers. Each subclass keeps the Android context and the raw request XML,
 * parses it in parseRequest and produces reply XML in buildResponse. serializeResponse turns a
 * flat list of ChapElement items into a Response document whose cmd attribute names the command.
 * Subclasses therefore describe nesting with open and close items instead of building a tree.
 */
package com.garnenor.tablet.chap;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public abstract class ChapRequestHandler {

    protected Context context;
    protected String requestXml;
    /**
     * Subclass constructors overwrite this with their own name.
     */
    protected String tag = "ChapRequestHandler";

    public ChapRequestHandler(Context context, String requestXml) {
        this.context = context;
        this.requestXml = requestXml;
    }

    public abstract boolean parseRequest();

    public abstract String buildResponse();

    protected InputStream stringToStream(String string) {
        return new ByteArrayInputStream(string.getBytes());
    }

    @SuppressWarnings("unchecked")
    protected String serializeResponse(String cmd, List elements) {
        // Stays null if the serializer throws, since the exception is swallowed, so callers get
        // null rather than partial XML.
        String response = null;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            xmlSerializer.setOutput(writer);
            // Output XML header
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "Response");
            xmlSerializer.attribute("", "cmd", cmd);
            // Each item must be a ChapElement or the cast throws, and any type other than 1, 2 or
            // 3 is skipped. For example, the items (CHAP,1), (ChapIdentifier,x,3), (CHAP,2)
            // produce <CHAP><ChapIdentifier>x</ChapIdentifier></CHAP> inside Response.
            for (int i = 0; i < elements.size(); i++) {
                ChapElement element = (ChapElement) elements.get(i);
                // Element type: 1 opens a tag, 2 closes it, 3 writes a tag with text
                switch (element.getType()) {
                    case 1:
                        xmlSerializer.startTag("", element.getName());
                        break;
                    case 2:
                        xmlSerializer.endTag("", element.getName());
                        break;
                    case 3:
                        xmlSerializer.startTag("", element.getName());
                        xmlSerializer.text(element.getValue());
                        xmlSerializer.endTag("", element.getName());
                        break;
                }
            }
            xmlSerializer.endTag("", "Response");
            // Output
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            response = writer.toString();
        } catch (Exception e) {
        }

        return response;
    }

}
