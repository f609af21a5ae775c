/*
 * Logging starts disabled, so nothing is written until enableLog() is called. The flag is static
 * and shared by every caller in the process, and each of d, i, w and e checks it before forwarding
 * at its own level.
 */
package com.selvalin.sdk.union.common;

/**
 * The SDK's log switch: messages go to android.util.Log under Constants.TAG while logging is on.
 */
public class Log {
    private static boolean isLogEnable = false;

    public static void enableLog() {
        isLogEnable = true;
    }

    public static void disableLog() {
        isLogEnable = false;
    }

    public static void d(String msg) {
        if (isLogEnable) {
            android.util.Log.d(Constants.TAG, msg);
        }
    }

    public static void i(String msg) {
        if (isLogEnable) {
            android.util.Log.i(Constants.TAG, msg);
        }
    }

    public static void w(String msg) {
        if (isLogEnable) {
            android.util.Log.w(Constants.TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isLogEnable) {
            android.util.Log.e(Constants.TAG, msg);
        }
    }
}
