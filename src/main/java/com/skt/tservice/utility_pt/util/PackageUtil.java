/*
 * Enables or disables an entire application package through PackageManager; both public methods
 * share one helper.
 */
package com.skt.tservice.utility_pt.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {
	
	public static void enablePackage(Context context, String packageName) {
		setEnabledSetting(context, packageName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}
	
	public static void disablePackage(Context context, String packageName) {
		setEnabledSetting(context, packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}
	
	private static void setEnabledSetting(Context context, String packageName, int newState) {
		// Flags of 0 leave out PackageManager.DONT_KILL_APP.
		context.getPackageManager().setApplicationEnabledSetting(packageName, newState, 0);
	}
}
