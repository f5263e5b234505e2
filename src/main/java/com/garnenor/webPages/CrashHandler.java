/*
 * Uncaught-exception handler that builds one message from the thread name, the exception and one
 * class#method line per stack frame. It passes that message to PageLogger.showAlert with the
 * stored context, then kills the current process.
 */
package com.garnenor.webPages;

import android.content.Context;
import android.os.Process;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static boolean isCrashing = false;
	private Context context;
	public CrashHandler(Context context) {
		this.context=context;
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StackTraceElement[] trace = ex.getStackTrace();
		String trace_str = "";
		try{
			for(int i=0; i<trace.length; i++){
				StackTraceElement e = trace[i];
				trace_str += "\n"+e.getClassName()+"#"+e.getMethodName();
			}
		}catch(Exception e){
			e.printStackTrace();
			trace_str = "Error in creating Stack Trace!";
		}
		PageLogger.showAlert(context, "Thread Name: "+thread.getName()+" Exception : "+ex+"\nException details: "+trace_str);
		// Ending the process here means control never goes back to the thread that failed.
		Process.killProcess(Process.myPid());
	}
	
}
