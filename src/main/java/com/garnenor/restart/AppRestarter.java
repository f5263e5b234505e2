/*
 * Restarts the app by scheduling its home activity through the alarm service and then killing the
 * current process.
 */
package com.garnenor.restart;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.garnenor.homeloader.app.ZSHomeLoaderActivity;

public class AppRestarter {
	public static void restartApp(Context context) {
		// Schedule the home activity to start again in one second, then kill this process.
		Intent intent = new Intent(context, ZSHomeLoaderActivity.class);
		// Needed because the context passed in may not be an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Fires one second after the call, for example at 5000 ms if called at 4000 ms, and wakes
		// the device if it is asleep.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000,
				pendingIntent);
		// Nothing after this call runs; the alarm, held by the system, starts the app again in a
		// new process.
		Process.killProcess(Process.myPid());
	}
}
