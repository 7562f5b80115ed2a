/*
 * Debug logging that only reaches Log.d after startLogging has been called.
 */
package com.skt.tservice.utility_pt.util;

import android.util.Log;

public class LogUtils {
	
	private static boolean mIsLogging = false;
	
	public static void startLogging() {
		mIsLogging = true;
	}
	
	public static void d(String tag, String msg) {
		if (mIsLogging) {
			Log.d(tag, msg);
		}
	}
}
