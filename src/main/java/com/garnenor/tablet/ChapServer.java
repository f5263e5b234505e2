/*
 * Runs a non-blocking TCP listener on one selector, accepts clients one at a time, and hands each
 * accepted channel to a ChapSession, which carries out the whole exchange on that same selector.
 * The constructor binds the port and registers the listener for accepts, and run() then makes a
 * limited number of passes over the selector. ChapSession always ends by throwing, and the
 * exception decides the next step. The loop may keep serving, send a reset acknowledgement and
 * stop, or tear everything down and rebuild the server through ChapService.startServer(). The
 * selector, the channels and the session are plain fields that ChapService and the exception
 * handlers read and close directly.
 */
package com.garnenor.tablet;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garnenor.tablet.chap.ChapException;
import com.garnenor.tablet.util.NetworkUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

class ChapServer implements Runnable {

    final ChapService service;
    private boolean running;
    private ServerSocket serverSocket;
    Selector selector;
    ServerSocketChannel listenChannel = null, serverChannel;
    SocketChannel clientChannel = null;
    /**
     * Source of ClientInfo ids: the first client gets 1, each accept adds one, and the count is
     * never reset while this server lives.
     */
    private int clientCount = 1;
    /**
     * Set by ChapService.onDestroy; the loop condition and the reset reply both check it.
     */
    boolean quitting;
    /**
     * The most recent session; the ChapException handlers close its channel, so it is assigned
     * before handleSession runs.
     */
    ChapSession session = null;

    /**
     * Opens the selector and a non-blocking listener on the given port. If the bind fails, both
     * are closed and the IOException is rethrown, so a constructed instance always starts with
     * running set to true.
     */
    public ChapServer(ChapService service, int port) throws IOException {
        running = false;
        this.service = service;
        Log.d("ChapService", "Entered into server class ...");
        selector = Selector.open();
        serverChannel = ServerSocketChannel.open();
        serverChannel.configureBlocking(false);
        serverSocket = serverChannel.socket();
        try {
            serverSocket.bind(new InetSocketAddress(port));
        } catch (IOException e) {
            selector.close();
            serverChannel.close();
            throw e;
        }
        serverChannel.register(selector, SelectionKey.OP_ACCEPT);
        ChapService.serverRunning = true;
        running = true;
        Log.d("ChapService", "Prepare chap server success, waiting for connection...");
    }

    /**
     * Blocks until at least one key is ready and returns the first selected key, still in the
     * selected set; returns null when the selector is closed or the set is empty, and callers
     * remove the key themselves.
     */
    private SelectionKey waitForKey(Selector selector) throws IOException {

        if (selector.isOpen()) {
            selector.select();

            // Get keys
            Set readyKeys = selector.selectedKeys();
            Iterator iter = readyKeys.iterator();

            // Look at each key in the selected set
            if (iter.hasNext()) {

                // Get key from set
                return (SelectionKey) iter.next();

            }
        }

        return null;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // The counter caps the passes at 15. The session-end and download handlers set it to 0,
        // and continue then increments it, so the next pass runs with count 1 and serving goes on;
        // RESET sets it to 15, which ends the loop.
        for (int count = 0; count < 15 && !quitting; count++) {

            try {
                Set readyKeys;
                if (!selector.isOpen()) {
                    selector = Selector.open();
                }
                selector.select();

                // Get keys
                readyKeys = selector.selectedKeys();
                Iterator iter = readyKeys.iterator();

                // Look at each key in the selected set
                if (iter.hasNext()) {

                    // Get key from set
                    SelectionKey key = (SelectionKey) iter.next();

                    // Remove current entry
                    iter.remove();

                    String intent = "com.garnenor.NotifyServerStatus";
                    // Only accept events are handled here, because read and write readiness for
                    // the client is consumed inside ChapSession.handleSession on this same
                    // selector.
                    if (key.isAcceptable()) {
                        Intent src = new Intent();
                        src.setAction(intent);
                        src.putExtra("chap_status", "Garnenor Home Loader Status: Connecting with nForm Connect server, Please wait ...");
                        service.sendBroadcast(src);

                        Log.d("ChapService", "Accept new connection............");
                        listenChannel = (ServerSocketChannel) key.channel();
                        clientChannel = listenChannel.accept();
                        clientChannel.configureBlocking(false);
                        Socket s = clientChannel.socket();

                        Log.d("ChapService", "Client socket info : " + s);

                        // The attachment carries the remote port and the next id. ChapSession
                        // matches ready keys against this exact object, since ClientInfo keeps
                        // Object identity equality.
                        ClientInfo clientInfo = new ClientInfo(service, s.getPort(), clientCount++);
                        clientChannel.register(selector, SelectionKey.OP_READ, clientInfo);

                        try {
                            // handleSession blocks this thread for the whole exchange and never
                            // returns normally: every path out of it throws.
                            session = new ChapSession(this, selector, clientInfo);
                            session.handleSession();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            clientChannel.close();
                        }
                    }
                    selector.selectedKeys().remove(key);
                }
            } catch (ChapException chex) {
                chex.printStackTrace();
                Log.d("ChapService", "Handle CHAP request failed, close the client socket channel.");
                try {
                    if (chex.getMessage() != null && chex.getMessage().equalsIgnoreCase("Session completed .")) {
                        // The session ended normally: close the client and reset the pass counter
                        // so the server keeps listening.
                        session.getChannel().close();
                        count = 0;
                    } else if (chex.getMessage() != null && chex.getMessage().equalsIgnoreCase("RESET")) {

                        // When the service is quitting, the acknowledgement and unbinding are
                        // skipped, but the client is still closed and the loop still ends.
                        if (!quitting) {
                            // The reply is framed like ChapSession responses: a length header from
                            // NetworkUtils.intToBytes, then the text bytes.
                            ByteBuffer buffer = ByteBuffer.allocate(4096);
                            // Registering the channel again on the same selector changes its
                            // existing key to write interest only.
                            session.getChannel().register(selector, SelectionKey.OP_WRITE);

                            int value = 0;
                            // Retries until a write reports at least one byte; a null or
                            // non-writable key just loops back to select.
                            while (value == 0) {
                                SelectionKey key = waitForKey(selector);
                                selector.selectedKeys().remove(key);

                                if (key != null && key.isWritable()) {

                                    buffer.put(NetworkUtils.intToBytes("<RESET>DONE<RESET>".getBytes().length));
                                    buffer.put("<RESET>DONE<RESET>".getBytes());
                                    buffer.flip();

                                    value = clientChannel.write(buffer);
                                    System.out.println("-------VALUE------->" + value);
                                    key.interestOps(SelectionKey.OP_WRITE);
                                }
                            }

                            // After the acknowledgement, binds the observer service through
                            // resetConnection. It then clears serverRunning and the service's
                            // server and thread references, so a later registerDevice builds a new
                            // server, and closes the listener.
                            Intent pcDetectIntent = new Intent();
                            pcDetectIntent.setClassName("com.garnenor.homeloader", "com.garnenor.pcdetect.ResetObserver");
                            service.bindService(pcDetectIntent, service.resetConnection, Context.BIND_AUTO_CREATE);
                            ChapService.serverRunning = false;
                            service.server = null;
                            service.serverThread = null;
                            serverChannel.close();
                        }
                        count = 15;
                        session.getChannel().close();
                        count = 15;
                    } else if (chex.getMessage() != null && chex.getMessage().equalsIgnoreCase("Download Over")) {
                        // A GetConfig response was sent: close the client and keep serving with a
                        // fresh counter.
                        Log.e("ChapService", "DownLoadOver ==>=== Service must Restart");
                        session.getChannel().close();
                        count = 0;
                    } else
                        session.getChannel().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            } catch (IOException e) {
                System.out.println(">>>>>>>>>>>>>>>>>>>1<<<<<<<<<<<<<<<<<2>>>>>>>>>>>3<<<<<<<<<<<<<<<");
                e.printStackTrace();
                ChapService.serverRunning = false;
                Log.d("ChapService", "CHAP server occured unexception.");
                try {
                    Log.d("ChapService", "CHAP server occured unexception, shutdown server.");
                    // Closing the selector, the client and the listener releases port 50050 before
                    // startServer binds it again.
                    selector.close();
                    if (session != null && session.getChannel() != null) session.getChannel().close();
                    serverChannel.close();
                    service.server = null;
                    running = false;
                    if (service.serverThread != null && service.serverThread.isAlive()) {

                        try {
                            Thread.sleep(1000);
                            service.serverThread.interrupt();
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        service.serverThread = null;
                    }
                    // With server now null, startServer builds a new ChapServer and runs it on a
                    // new thread; break then ends this loop.
                    service.startServer();
                    break;
                } catch (IOException ex) {
                    // do nothing
                }
                continue;
            }
        }
        try {
            // deregisters the closed channels, which frees the port
            selector.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
