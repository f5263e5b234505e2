/*
 * Runs one client's CHAP exchange on the selector shared with ChapServer, with up to nine passes
 * of one read step and one write step per call. Each request is read, joined across reads when it
 * is an XML Request, and parsed by ChapHandlerProxy. It is then checked against the phase: first
 * login phase 1, then login phase 2 carrying the digest produced for the first reply. The matching
 * response is sent with a length header. Every exit is a ChapException or IOException, and
 * ChapServer picks its next step from the exception message.
 */
package com.garnenor.tablet;

import android.text.TextUtils;
import android.util.Log;

import com.garnenor.tablet.chap.ChapException;
import com.garnenor.tablet.chap.ChapHandlerProxy;
import com.garnenor.tablet.chap.ChapRequestHandler;
import com.garnenor.tablet.chap.LoginHandler;
import com.garnenor.tablet.util.NetworkUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

@SuppressWarnings("unused")
class ChapSession {

    /**
     * Attachment of this client's key; ready keys are matched against it by identity.
     */
    private ClientInfo clientInfo;

    /**
     * 1 before the first read, 2 while a response is pending, 3 after a read started or a response
     * was sent; the write step runs only in state 2.
     */
    private int state;

    private SocketChannel channel;

    private ByteBuffer readBuffer;

    private ByteBuffer writeBuffer;

    private ChapRequestHandler request;

    private Selector selector;

    private boolean readingXml;

    final ChapServer server;

    private boolean finished;

    /**
     * Count of accepted requests: 0 expects login phase 1, 1 expects login phase 2, and from 2 on
     * a RESET query is honored.
     */
    private int phase;

    /**
     * Taken from the login handler after the phase-1 reply; the phase-2 request must match it, and
     * it is sent back in the phase-2 reply.
     */
    private String expectedDigest;

    public ChapSession(ChapServer server, Selector selector, ClientInfo clientInfo) {
        this.server = server;
        this.phase = 0;
        this.readBuffer = ByteBuffer.allocate(4 * 1024);
        this.writeBuffer = ByteBuffer.allocate(4 * 1024);
        this.readingXml = false;
        this.finished = false;
        this.selector = selector;
        this.clientInfo = clientInfo;
        this.state = 1;
    }

    /**
     * Blocks until a key is ready and returns the first selected one, still in the selected set;
     * returns null when the selector is closed or nothing was selected.
     */
    private SelectionKey selectReadyKey() throws IOException {
        // block until a channel is ready
        if (selector.isOpen()) {
            selector.select();
        } else {
            return null;
        }

        // iterate the keys
        Set readyKeys = selector.selectedKeys();
        Iterator iter = readyKeys.iterator();

        // Look at each key in the selected set
        if (iter.hasNext()) {
            // Get key from set
            return (SelectionKey) iter.next();
        }

        return null;
    }

    public SocketChannel getChannel() {
        return this.channel;
    }

    /**
     * Pass 9 throws "Session completed ." so at most nine passes run. Each read step and each
     * write step waits on its own select, and a key for another channel leaves that step idle.
     */
    public void handleSession() throws ChapException, IOException {

        for (int count = 0; count < 10; count++) {
            System.out.println("----------" + count + "--------------");
            if (count == 9) {
                throw new ChapException("Session completed .");
            }

            SelectionKey readyKey = selectReadyKey();
            // Get target client channel.
            if (clientInfo.equals(readyKey.attachment()) && readyKey.isReadable()) {
                // The first read moves state 1 to 3. A read while state is 2 switches the key to
                // write interest and removes it from the selected set, but the read still
                // proceeds.
                if (state == 1) {
                    state = 3;
                }
                if (state != 3) {
                    readyKey.interestOps(SelectionKey.OP_WRITE);
                    selector.selectedKeys().remove(readyKey);
                }
                channel = (SocketChannel) readyKey.channel();
                readBuffer.clear();
                // A read of 0 bytes gives an empty string; -1 means the peer closed, which ends
                // the session.
                int n = channel.read(readBuffer);

                if (n == -1) {
                    throw new ChapException("Session completed .");
                }

                String requestString = new String(readBuffer.array(), 0, n);

                if (!readingXml) {
                    // An XML request is detected by its opening tag. Reads then keep appending
                    // until the text ends with the closing tag, so a request split across packets
                    // is joined.
                    readingXml = requestString.contains("<Request cmd=");
                }
                if (readingXml) {
                    while (!requestString.endsWith("</Request>")) {
                        readyKey.interestOps(SelectionKey.OP_READ);
                        readBuffer.clear();

                        n = channel.read(readBuffer);
                        if (n == -1) {
                            throw new ChapException("Session completed .");
                        }
                        requestString += new String(readBuffer.array(), 0, n);
                    }
                    readingXml = false;
                    // Drops every character outside printable ASCII and every tilde, then starts
                    // at the XML declaration. For example, two control bytes and a tilde before
                    // "<?xml" all vanish. With no declaration, indexOf gives -1 and max keeps
                    // index 0.
                    String cleansedcontent = requestString.replaceAll("[^\\x20-\\x7e]", "").replaceAll("[~]", "");
                    requestString = cleansedcontent.substring(Math.max(0, cleansedcontent.indexOf("<?xml")), cleansedcontent.length());
                }
                Log.d("ChapService", "requeStringrequeString : " + requestString);
                // RESET is acted on only after login has completed; ChapServer then sends the
                // reset acknowledgement.
                if (this.phase >= 2 && requestString != null && requestString.contains("<Query>RESET</Query>")) {
                    throw new ChapException("RESET");
                }

                ChapHandlerProxy handler;
                // Every parse failure, including the incomplete case thrown inside, surfaces as
                // "Parse CHAP request failed." because the catch wraps it.
                try {
                    handler = new ChapHandlerProxy(server.service.getBaseContext(), requestString);
                    this.request = handler;
                    if (!handler.handleRequest()) {
                        throw new ChapException("Parse CHAP request incomplete.");
                    }
                } catch (Exception e) {
                    throw new ChapException("Parse CHAP request failed.");
                }

                LoginHandler login = handler.getDelegate() instanceof LoginHandler
                        ? (LoginHandler) handler.getDelegate() : null;
                if (this.phase == 0 && (login == null || login.getPhase() != 1)) {
                    throw new ChapException("Client should request login phase 1 first!");
                }

                if (this.phase == 1) {
                    if (login == null || login.getPhase() != 2) {
                        throw new ChapException("Client should request login phase at 2th!");
                    }

                    String actualDigest = login.getChapResponse();

                    Log.d("ChapService", "MD5(Agent response) : " + actualDigest);

                    // Case is ignored in the comparison; an empty or missing client digest fails
                    // the login.
                    if (TextUtils.isEmpty(actualDigest) || !actualDigest.equalsIgnoreCase(expectedDigest)) {
                        throw new ChapException("CHAP login failed.");
                    }

                    Log.d("ChapService", "CHAP login success.");
                }

                // increase the request count.
                this.phase += 1;
                Log.d("ChapService", "Request info : [current count = " + this.phase
                        + ", method = " + handler.getCmd() + "]");
                // A response is now pending; switching to write interest lets the next select
                // report this channel as writable.
                state = 2;
                readyKey.interestOps(SelectionKey.OP_WRITE);
                selector.selectedKeys().remove(readyKey);

            }

            SelectionKey writeKey = selectReadyKey();
            if (clientInfo.equals(writeKey.attachment()) && writeKey.isWritable()) {
                // A writable key with no pending response goes back to read interest, and the pass
                // ends.
                if (state != 2) {
                    writeKey.interestOps(SelectionKey.OP_READ);
                    selector.selectedKeys().remove(writeKey);
                    continue;
                }
                channel = (SocketChannel) writeKey.channel();

                // clear the writer bytebuffer
                writeBuffer.clear();
                // write chap responses.
                String response;
                // phase was already incremented, so 2 here means the phase-2 request was just
                // accepted; its reply carries the saved digest.
                if (this.phase == 2) {
                    LoginHandler loginHandler = (LoginHandler) ((ChapHandlerProxy) this.request).getDelegate();
                    loginHandler.setDeviceResponse(this.expectedDigest);
                    response = loginHandler.buildResponse();
                } else {
                    response = request.buildResponse();
                }

                Log.d("ChapService", "Send packet ---> " + response);
                // Phase 1 here means the phase-1 request was just accepted; its handler's device
                // response becomes the digest the client must return next.
                if (this.phase == 1) {
                    expectedDigest = ((LoginHandler) ((ChapHandlerProxy) this.request)
                            .getDelegate()).getDeviceResponse();
                    Log.d("ChapService", "MD5(Device response---------------------) : " + this.expectedDigest);
                }

                // The frame is a length header followed by the response bytes in the default
                // charset. The buffer grows past its 4 KB default when needed: a 5000-byte
                // response gets 5000 plus the header length.
                byte[] headerBytes = NetworkUtils.intToBytes(response.getBytes().length);
                Log.d("ChapService", "----------------" + response + "content ----------------------"
                        + " length : " + response.getBytes().length);
                if (writeBuffer.capacity() < headerBytes.length + response.getBytes().length) {
                    writeBuffer = ByteBuffer.allocate(headerBytes.length + response.getBytes().length);
                }
                writeBuffer.put(headerBytes);
                writeBuffer.put(response.getBytes());
                writeBuffer.flip();
                int ret = channel.write(writeBuffer);
                Log.e("Test","Test Length ==*****************************==>"+ret);
                state = 3;
                writeKey.interestOps(SelectionKey.OP_READ);
                selector.selectedKeys().remove(writeKey);
                // Sending a GetConfig response ends the session with "Download Over", and
                // ChapServer answers by closing the client and continuing to listen.
                if (response.contains("<Response cmd=\"GetConfig\">")) {
                    throw new ChapException("Download Over");
                }
            }
        }
    }

}
