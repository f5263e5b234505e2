/*
 * Hosts the CHAP listener in an Android service. Bound clients receive the registerDevice binder,
 * whose call leads to startServer; that creates a ChapServer on port 50050 and runs it on its own
 * thread. onDestroy asks that server to stop. ChapServer also clears and resets the server and
 * thread fields itself.
 */
package com.garnenor.tablet;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.garnenor.tablet.util.NetworkUtils;

import java.io.IOException;

public class ChapService extends Service {

    Thread serverThread = null;
    ChapServer server = null;
    ServiceConnection resetConnection = new ChapServiceConnection(this);
    private final ChapServiceStartupStub binder = new ChapServiceStartupImpl(this);
    /**
     * Written on the server thread and read in binder calls, so it is volatile to make each write
     * visible across threads.
     */
    static volatile boolean serverRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        Log.d("ChapService", "[onCreate]Create ChapService...");
        super.onCreate();
        // Publishes this instance in a static slot for code that holds no reference to it.
        ServiceHolder.service = this;
    }

    @Override
    public void onDestroy() {
        Log.d("ChapService", "[onDestroy]Create ChapService...");
        serverRunning = false;

        if (server != null) {
            Log.e("ChapService", "QUITTING SOCKET OBSERVATION .... ");
            // Sets the flag, closes the listener and wakes the blocked select, so the run loop
            // returns from select and sees quitting.
            server.quitting = true;
            try {
                server.serverChannel.close();
                server.selector.wakeup();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    void startServer() {
        try {
            Log.d("ChapService", "Device local IP : " + NetworkUtils.getLocalIpAddress());
            // An existing server is reused; only a new one binds the port.
            if (server == null) {
                server = new ChapServer(this, 50050);
            }

            if (!server.isRunning()) {
                Log.d("ChapService", "Prepare chap server failed~~");
                return;
            }

            serverThread = new Thread(server,"ChapService");
            serverThread.start();
        } catch (IOException e) {
            Log.e("ChapService", "Prepare chap server failed", e);
            return;
        }
    }
}
