package com.garnenor.homeloader.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.garnenor.homeloader.utils.DebugLogger;
import com.garnenor.homeloader.utils.DeviceUtils;
import com.garnenor.tablet.ChapServiceStartupStub;

/**
 * Connection used to talk to the chap service
 */

class ChapServiceConnection implements ServiceConnection {
    ChapServiceConnection(ZSHomeLoaderActivity activity) {
        this.activity = activity;
    }

    final ZSHomeLoaderActivity activity;
    
    @Override
    public void onServiceConnected(ComponentName comp, IBinder service) {        
        // Service connected        
    	activity.chapConnected = true;
    	activity.updatePageProgress(10, null);
        // The binder is wrapped through the stub and kept on the activity before any call is made
        // on it.
        activity.chapService = ChapServiceStartupStub.asInterface(service);
        // Once the service connects we pass the device details to it
        try {
            String batteryLevel = DeviceUtils.getBatteryLevel(activity);
            String androidId = DeviceUtils.getAndroidId(activity);
            String deviceName = DeviceUtils.getDeviceName(activity);
            activity.chapService.registerDevice(batteryLevel, androidId,deviceName);
        } catch (RemoteException e) {
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName comp) {
        // Service is closed
        DebugLogger.info("service disconnected ", "Chapservice is closed by now ...");
    	// On disconnect chapConnected is cleared and progress goes back to 5; chapService keeps its
    	// old value.
    	activity.chapConnected = false;
    	activity.updatePageProgress(5, null);
    }
}
