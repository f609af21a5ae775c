/*
 * Gives the current time as Unix seconds, as a number or a string, and as date strings in the
 * fixed GMT+8 zone at second, minute, hour or day precision.
 */
package com.selvalin.sdk.union.common;

import android.text.format.Time;

public class TimeUtil {
	public static long unixTime() {
		// This preset value is returned only if the try block throws.
		long result = 19970701;
		try {
			result = System.currentTimeMillis() / 1000;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TimeUtil unixTime, " + e.getMessage());
		}
		return result;
	}
	
	public static String unixTimeString() {
		String result = "19970701";
		try {
			result = String.valueOf(System.currentTimeMillis() / 1000);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TimeUtil unixTime, " + e.getMessage());
		}
		return result;
	}

	/**
	 * At 9:05:07 the time part comes out as 09-05-07, all fields joined by hyphens.
	 */
	public static String now() {
		final Time t = new Time("GMT+8");
		t.setToNow();
		return t.format("%Y-%m-%d-%H-%M-%S");
	}

	/**
	 * Unlike now, this separates date and time with a space and uses colons within the time.
	 */
	public static String nowYYDDMM() {
		final Time t = new Time("GMT+8");
		t.setToNow();
		return t.format("%Y-%m-%d %H:%M:%S");
	}

	public static String nowMinute() {
		final Time t = new Time("GMT+8");
		t.setToNow();
		return t.format("%Y-%m-%d-%H-%M");
	}

	public static String nowHour() {
		final Time t = new Time("GMT+8");
		t.setToNow();
		return t.format("%Y-%m-%d-%H");
	}

	public static String nowDay() {
		final Time t = new Time("GMT+8");
		t.setToNow();
		return t.format("%Y-%m-%d");
	}
}
