/*
 * Keeps one process-wide SdkInfo that reads SDK settings from the app's manifest meta-data through
 * PackageManager, using an application Context given to initSdk. initSdk must run before getAppId,
 * getAppKey, getStatisticsId or getChannelFromXML, since they all read the stored context.
 * isDebugEnable takes its own Context instead. App id, app key and channel are cached in static
 * fields after the first read, while the statistics id is looked up again on every call.
 */
package com.selvalin.sdk.union.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class SdkInfo {
    /**
     * Created eagerly when the class loads. The private constructor leaves getInstance as the only
     * way to get an instance.
     */
    private static SdkInfo instance = new SdkInfo();

    public static final String VERSION = "3.0";
    public static final String SDK_VERSION = "sdk_version";
    /**
     * Static, so every caller shares it. initSdk sets it once and nothing clears it.
     */
    private static Context context = null;

    private static final String XML_JH_APP_ID = "JH_APPID";
    private static final String XML_JH_APP_KEY = "JH_APPKEY";
    private static final String XML_JH_STATICSTICS_ID = "JH_STATISTICS_ID";
    private static final String XML_JH_CHANNEL = "JUNHAI Channel";
    private static final String XML_JH_DEBUG = "JUNHAI_DEBUG";

    /**
     * Stays null until the first getChannelFromXML call sets it, either from meta-data or from the
     * fallback.
     */
    private static String xmlChannel = null;

    private static String appId = null;
    private static String appKey = null;

    private SdkInfo(){

    }

    public static SdkInfo getInstance(){
        return instance;
    }

    /**
     * Stores the first non-null context and ignores later calls, so a context passed afterwards
     * never replaces it. A null argument is logged and leaves the state unchanged.
     */
    public void initSdk(Context mContext) {
        if (mContext == null) {
            Log.e(getClass().getSimpleName() + ", context is null");
        }else {
            if (context == null){
                Log.d(getClass().getSimpleName() + ", init common sdk info");
                context = mContext;
                Log.d(getClass().getSimpleName() + ", version: " + VERSION);
            }else{
                Log.d("SdkInfo 只初始化一次, 忽略重复调用");
            }
        }
    }

    /**
     * Returns the cached id if one is present. Otherwise it reads the meta-data entry and caches
     * it. Returns null when no context is set or the package lookup fails.
     */
    public String getAppId() {
        String result = null;
        try {
            if (appId != null) {
                result = appId;
            } else {
                if (context == null) {
                    Log.e("context is null");
                } else {
                    ApplicationInfo appInfo = context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    // get followed by String.valueOf accepts an entry of any type, such as one the
                    // manifest stores as a number, not only a String.
                    appId = String.valueOf(appInfo.metaData.get(XML_JH_APP_ID));
                    result = appId;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the same cache-then-read steps as getAppId, but reads with getString, so the entry must
     * be stored as a string.
     */
    public String getAppKey() {
        String result = null;
        try {
            if (appKey != null) {
                result = appKey;
            } else {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                appKey = appInfo.metaData.getString(XML_JH_APP_KEY);
                result = appKey;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getStatisticsId() {
        String result = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            result = appInfo.metaData.getString(XML_JH_STATICSTICS_ID);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getChannelId() {
        return getChannelFromXML();
    }

    /**
     * Reads the channel meta-data once and caches it. Any exception is caught and replaced by a
     * generated value, including the one raised when an absent entry makes get return null.
     */
    public String getChannelFromXML() {
        String result = null;
        try {
            if (xmlChannel != null) {
                result = xmlChannel;
            } else {
                Object obj;
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                obj = appInfo.metaData.get(XML_JH_CHANNEL);
                xmlChannel = obj.toString();
                result = xmlChannel;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("new version getChannelFromXML, NameNotFoundException. " + e.getMessage());
            // Builds "unset_" plus the current Unix seconds, for example "unset_1000" at 1000 s.
            // Because this value is cached, later calls return the same string instead of a new
            // timestamp.
            xmlChannel = "unset_" + TimeUtil.unixTimeString();
            result = xmlChannel;
        }
        return result;
    }

    /**
     * Independent of initSdk. getBoolean yields false when the debug entry is absent, and false is
     * also returned if the package lookup fails.
     */
    public static boolean isDebugEnable(Context context) {
        boolean result = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            result = appInfo.metaData.getBoolean(XML_JH_DEBUG);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

}
