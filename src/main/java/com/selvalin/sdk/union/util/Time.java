/*
 * Returns the current Unix time in whole seconds as a decimal string, with milliseconds truncated.
 */
package com.selvalin.sdk.union.util;

public class Time {
    public static String unixTime() { return String.valueOf(System.currentTimeMillis() / 1000L); }
}
