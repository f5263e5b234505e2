/*
 * Static helpers that read device facts and show a settings warning. DebugLogger reads the static
 * debugEnabled flag. getDeviceName joins a stored preference, the Bluetooth name or the model with
 * the Android ID.
 */
package com.garnenor.homeloader.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.BatteryManager;
import android.provider.Settings.Secure;
import android.view.WindowManager;

public class DeviceUtils {
	/**
	 * Starts true and no code here changes it, so DebugLogger logs by default.
	 */
	private static boolean debugEnabled=true;
	/**
	 * Builds "versionName/Android". If the package lookup fails, the version stays "0", giving
	 * "0/Android".
	 */
	public static String getAppUserAgent(Context context){
        String versionName="0";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			 versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName+"/Android";
	}
	
	
	public static void keepScreenOn(Activity context){
		// Keeps the screen on while the window is shown
		context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	public static boolean isDebugEnabled(){
		return debugEnabled;
	}
	
	public static String getDeviceName(Context context) {
		String hlId="<UID>";
		String andId=DeviceUtils.getAndroidId(context);
		// The Android ID is wrapped on both sides by the tag, e.g. ID "abc" gives "<UID>abc<UID>".
		String uidTag=hlId+andId+hlId;
		
		// A non-empty "DeviceName" preference overrides both the Bluetooth name and the model.
		String name=(String) PreferenceUtils.get(context, "DeviceName", "");
		String retName=null;
		if(name==null || name.equalsIgnoreCase(""))
		{
			
		final ContentResolver cr = context.getContentResolver();
	    final String DEVICE_NAME = "bluetooth_name";
	    Cursor cursor = cr.query(Secure.CONTENT_URI, new String[]{Secure.VALUE}, Secure.NAME +" = ?", new String[]{DEVICE_NAME}, null);
	  

	    String str = null;
	    if (cursor != null && cursor.getCount() > 0) {
	            // If several rows match, the last one read wins.
	            while (cursor.moveToNext()) {
	                str = cursor.getString(cursor.getColumnIndex(Secure.VALUE));
	            }
	    }
	    if (cursor != null)
	            cursor.close();
		
		
		if (str == null) {  //this is the fallback if the device name was not found
			retName =  android.os.Build.MODEL;  
		}
		else
		retName =  str;
		// Example: no stored name, no Bluetooth row, model "Pixel", ID "abc" gives
		// "Pixel<UID>abc<UID>".
		retName=retName+uidTag;
		}else 
			retName=name+uidTag;
		
		return retName;
	}


	public static void warnIfDontKeepActivities(Activity context){
		// Reads 0 when the setting is absent, so the dialog shows only for a non-zero value.
		int dontKeepActivities = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
		if(dontKeepActivities!=0){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setTitle("Warning ! ");
			alertDialogBuilder.setMessage("The [ Don't Keep Activities ] is enabled .To keep the application alive in background \n"+
					"Please o to Setting and turn it off ?");	 
			// The dialog can't be dismissed with Back, so the user must either finish the activity
			// or open developer settings.
			alertDialogBuilder.setCancelable(false)
			.setPositiveButton("Exit",new FinishClickListener(context))
			.setNegativeButton("Settings",new SettingsClickListener(context));
			AlertDialog exitDialog =  alertDialogBuilder.create();
			exitDialog.show();
			return;
		}
	}
	
	public static String getAndroidId(Context context){
		return Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
	}
	
	public static String getBatteryLevel(Context context){
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// A null receiver registers nothing; the call just returns the sticky battery intent.
		Intent batteryStatus = context.registerReceiver(null, ifilter);
		// A missing extra gives -1, so the result reads "-1%".
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1); 
		return String.valueOf(level)+"%";
	}
}
