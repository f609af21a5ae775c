/*
 * CALLS is synchronized and nothing here clears it, so entries from earlier runs in the same JVM
 * stay; the channel test reads only its last entry.
 */
package com.selvalin.sdk.datum;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the maker's statistics SDK, which is not served: it records each call with its
 * values, in order, in CALLS (the method name first), and logs it.
 */
public class DatumInterface {
    public static final List<Object[]> CALLS = Collections.synchronizedList(new ArrayList<>());

    private static void record(Object... call) {
        CALLS.add(call);
        Log.i("DatumInterface", Arrays.toString(call));
    }

    public static void init(Context context) {
        record("init", context);
    }

    public static void setPlayer(GamePlayer player) {
        record("setPlayer", player);
    }

    public static void onExit(Activity activity) {
        record("onExit", activity);
    }

    public static void onChargeRequest(String orderId, String productId, String productName, int count, int amount, String payType) {
        record("onChargeRequest", orderId, productId, productName, count, amount, payType);
    }

    public static void onChargeSuccess(String orderId) {
        record("onChargeSuccess", orderId);
    }

    public static void onPause(Activity activity) {
        record("onPause", activity);
    }

    public static void onResume(Activity activity) {
        record("onResume", activity);
    }

    public static void onBuyItem(String itemName, int count, double virtualCurrency) {
        record("onBuyItem", itemName, count, virtualCurrency);
    }

    public static void missionBegin(String missionName) {
        record("missionBegin", missionName);
    }

    public static void missionSucceeded(String missionName) {
        record("missionSucceeded", missionName);
    }

    public static void missionFail(String missionName) {
        record("missionFail", missionName);
    }
}
