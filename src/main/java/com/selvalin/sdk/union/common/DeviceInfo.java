/*
 * Gathers device identifiers through one shared instance that holds the application context. The
 * install UUID is read from private preferences and is created on the first call. The IMEI and MAC
 * come from system services and the local IPv4 address from the network interfaces; any exception
 * there is logged as a warning and the method returns an empty string.
 */
package com.selvalin.sdk.union.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Device facts read from Android. A value that Android refuses (no permission, no Wi-Fi) comes
 * back empty, so the callers' requests still go out.
 */
public class DeviceInfo {
    private static final String DEVICE_INFO_FILE = "jh_device_info";
    private static final String DEVICE_UUID = "device_uuid";
    private static DeviceInfo instance;
    private final Context context;

    private DeviceInfo(Context context) {
        // The application context outlives any Activity, so the static instance stays usable after
        // the caller's screen is gone.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context builds the instance, and contexts passed later are ignored.
     */
    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * Made once per install and kept in the app's preferences.
     */
    public String getDeviceUUID() {
        SharedPreferences preference = context.getSharedPreferences(DEVICE_INFO_FILE, Context.MODE_PRIVATE);
        String uuid = preference.getString(DEVICE_UUID, null);
        // A missing entry means this is the first call on this install. A random UUID is made and
        // stored with apply(), which writes in the background, so later calls return the same
        // value.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preference.edit().putString(DEVICE_UUID, uuid).apply();
        }
        return uuid;
    }

    public String getIMEI() {
        String result = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            if (imei != null) {
                result = imei;
            }
        } catch (Exception e) {
            Log.w("DeviceInfo getIMEI, " + e.getMessage());
        }
        return result;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Returns the first non-loopback IPv4 address in interface order. IPv6
                    // addresses are skipped, and if none is found the result is an empty string.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.w("DeviceInfo getLocalIpAddress, " + e.getMessage());
        }
        return "";
    }

    public String getMACAddress() {
        String result = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac = wifiManager.getConnectionInfo().getMacAddress();
            // getMacAddress may give null, and the empty default is kept in that case.
            if (mac != null) {
                result = mac;
            }
        } catch (Exception e) {
            Log.w("DeviceInfo getMACAddress, " + e.getMessage());
        }
        return result;
    }
}
