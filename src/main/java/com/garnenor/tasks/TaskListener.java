/*
 * Reports a task's success and action code, and supplies its Context.
 */
package com.garnenor.tasks;

import android.content.Context;

public interface TaskListener
{
	public void onTaskFinished(boolean success, int action);	
	public Context getContext();
}
