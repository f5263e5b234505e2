/*
 * Starts both socket services and returns true only when startService returned a component for
 * each one.
 */
package com.garnenor.pcdetect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class DetectorLauncher {

	public static boolean startServices(Context context) {
		ComponentName detector = context.startService(new Intent(context, DeviceDetector.class));
        ComponentName availability = context.startService(new Intent(context, DeviceAvailability.class));
        
        return (detector != null && availability != null);
	}
}
