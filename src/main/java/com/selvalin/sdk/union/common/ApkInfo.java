/*
 * Reads the host app's package name and its version name from the PackageManager; if the package
 * lookup fails, the version comes back null after the error is printed and logged.
 */
package com.selvalin.sdk.union.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkInfo {
    public static String getApkPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getApkVersion(Context context) {
        String result = null;
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("ApkInfo getApkVersion, " + e.getMessage());
        }
        return result;
    }
}
