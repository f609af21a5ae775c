/*
 * Reads the device's Android release string and API level from Build.VERSION.
 */
package com.selvalin.sdk.union.common;

import android.os.Build;

public class AndroidOSInfo {
	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getAndroidSDKInt() {
		return Build.VERSION.SDK_INT;
	}
}
