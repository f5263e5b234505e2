/*
 * Stores and reads values in the app's default SharedPreferences under caller-given keys.
 */
package com.garnenor.homeloader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    	public static void put(Context context,String key,Object value){
    	
    		// A null value leaves the key untouched. Only String and Boolean are written; any
    		// other type commits an unchanged editor.
    		if(value!=null){
    		
    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    			SharedPreferences.Editor ed = prefs.edit();
    			if(value instanceof String) {
    				ed.putString(key, (String)value);
    			}
    			else if(value instanceof Boolean){
    				ed.putBoolean(key, (Boolean)value);
    			}
    			ed.commit();
    		}
    	}
    	
        public static Object get(Context context,String key,Object defaultValue){
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    		// Reading through getAll returns whatever type was stored. The default is used only
    		// when the key is absent.
    		Object value = prefs.getAll().get(key);
    		System.out.println("==================>"+value);
    		return value!=null ? value:defaultValue;
    	}
    	
}
