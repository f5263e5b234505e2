/*
 * Service-side registerDevice: stores the caller's battery, serial number and device name in
 * static GetConfigHandler fields, starts the listener if it is not running, and returns this
 * process's id.
 */
package com.garnenor.tablet;

import android.util.Log;

import com.garnenor.tablet.chap.GetConfigHandler;

class ChapServiceStartupImpl extends ChapServiceStartupStub {

    final ChapService service;

    ChapServiceStartupImpl(ChapService service) {
        this.service = service;
    }

    @Override
    public synchronized int registerDevice(String battery, String sno, String name) {

        GetConfigHandler.battery = battery;
        GetConfigHandler.serialNum = sno;
        GetConfigHandler.deviceName = name;

        Log.v(sno + "------serialNo " + battery,
                "=====   ======battery " + ChapService.serverRunning);

        if (!ChapService.serverRunning)
            service.startServer();

        return android.os.Process.myPid();
    }
}
