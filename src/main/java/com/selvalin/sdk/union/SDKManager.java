/*
 * Keeps one eagerly created instance that records the host Activity on its first init call, runs
 * SdkInfo.initSdk, caches the SdkInfo and DeviceInfo singletons and reports INIT_OK to an optional
 * callback. App id, key, statistics id and channel id are read from the SdkInfo singleton on every
 * call. Device values come from the cached DeviceInfo, package name and version come from ApkInfo
 * using the stored Activity, and OS values come from AndroidOSInfo. The device and APK getters
 * depend on init having run, because deviceInfo and context are only assigned there.
 */
package com.selvalin.sdk.union;

import android.app.Activity;
import android.content.Context;

import com.selvalin.sdk.union.common.AndroidOSInfo;
import com.selvalin.sdk.union.common.ApkInfo;
import com.selvalin.sdk.union.common.Constants;
import com.selvalin.sdk.union.common.DeviceInfo;
import com.selvalin.sdk.union.common.Log;
import com.selvalin.sdk.union.common.SdkInfo;
import com.selvalin.sdk.union.iapi.ICallback;
import com.selvalin.sdk.union.iapi.ISDKManager;
import com.selvalin.sdk.union.iapi.IUnionSDK;

public class SDKManager implements ISDKManager, IUnionSDK {
    private static final String CHANNEL_ID_DIR_PREFIX = "junhai";
    private static final String CHANNEL_ID_FILE_NAME = "channel_id.dat";
    private static final String CHANNEL_UNSET_DEFAULT_PREFIX = "UNSET";
    private static final String XML_JH_CHANNEL = "JUNHAI Channel";
    private static final String XML_JH_APP_ID = "JH_APPID";
    private static final String XML_JH_APP_KEY = "JH_APPKEY";
    private static final String XML_JH_STATICSTICS_ID = "JH_STATISTICS_ID";
    /**
     * Created at class load; the constructor is private, so getInstance always returns this one
     * object.
     */
    private static SDKManager ourInstance = new SDKManager();
    private static String channelId;
    private static SdkInfo sdkInfo;
    private static DeviceInfo deviceInfo;
    /**
     * Activity from the first init; a non-null value also marks the manager as initialized.
     */
    private static Activity context;
    private static final String SDK_VERSION = "1.0" + ".2.0";
    private static String TAG = "YOUYUN";

    public static SDKManager getInstance() {
        return ourInstance;
    }

    private SDKManager() {

    }

    @Override
    public void init(Activity context, ICallback callback) {
        // Only the first call gets past this check; later calls just log, and their callback is
        // never invoked.
        if (SDKManager.context == null) {
            Log.i("union sdk init");
            Log.i("version: " + SDK_VERSION);
            SDKManager.context = context;
            // SdkInfo is initialized with the Activity before its instance is cached, so the
            // cached object is already set up.
            SdkInfo.getInstance().initSdk(context);

            sdkInfo = SdkInfo.getInstance();
            deviceInfo = DeviceInfo.getInstance(context);


            // The callback is optional; on success it gets INIT_OK with null data, synchronously
            // inside init.
            if (callback != null) {
                callback.onFinished(Constants.Init.INIT_OK, null);
            }
        } else {
            Log.d("SDKManager init 不重复初始化");
        }

    }

    @Override
    public String getAppId() {
        return SdkInfo.getInstance().getAppId();
    }

    @Override
    public String getAppKey() {
        return SdkInfo.getInstance().getAppKey();
    }

    @Override
    public String getStatisticsId() {
        return SdkInfo.getInstance().getStatisticsId();
    }

    @Override
    public String getChannelId() {
        return SdkInfo.getInstance().getChannelId();
    }

    public String getDeviceId() {
        // deviceInfo stays null until init has run.
        return deviceInfo.getDeviceUUID();
    }

    public String getIMEI() {
        return deviceInfo.getIMEI();
    }

    public String getApkPackageName() {
        return ApkInfo.getApkPackageName(context);
    }

    public String getApkVersion() {
        return ApkInfo.getApkVersion(context);
    }


    public String getDeviceName() {
        return deviceInfo.getDeviceName();
    }


    public String getLocalIpAddress() {
        return deviceInfo.getLocalIpAddress();
    }


    public String getMACAddress() {
        return deviceInfo.getMACAddress();
    }


    public String getAndroidVersion() {
        return AndroidOSInfo.getAndroidVersion();
    }


    public String getAndroidSDKLevel() {
        // Appending the int to "" gives its decimal text, e.g. 28 becomes "28".
        return AndroidOSInfo.getAndroidSDKInt() + "";
    }


    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Static, so it can be called before init; UnionSDK uses it to decide whether to turn logging
     * on.
     */
    public static boolean isDebugEnble(Context context){
        return SdkInfo.isDebugEnable(context);
    }

}
