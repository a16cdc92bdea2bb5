/*
 * Returns the component at the top of the first task from getRunningTasks(1), asking the activity
 * manager for only one task.
 */
package com.ralsadex.tclvoicecontrol.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

public class Utility
{
	@SuppressWarnings("deprecation")
	public static ComponentName getTopActivity(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);     
		return am.getRunningTasks(1).get(0).topActivity;
	}
}
