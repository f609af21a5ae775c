/*
 * Opens an in-app web page screen for SDK features such as the user center, phone binding, the
 * forum and gifts. Both public entry points store the caller's Context in a static field, and the
 * private one-argument helper then reads that field. The helper builds an Intent for
 * WebViewActivity that carries the URL as the "PARAM_URL" extra. For action-type requests the
 * query string is built from the app id, the current user name and the device UUID.
 */
package com.selvalin.sdk.union.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selvalin.sdk.union.account.UserInfo;
import com.selvalin.sdk.union.account.UserManager;
import com.selvalin.sdk.union.common.DeviceInfo;
import com.selvalin.sdk.union.common.Log;
import com.selvalin.sdk.union.common.SdkInfo;
import com.selvalin.sdk.union.iapi.ICallback;
import com.selvalin.sdk.union.ui.ActionType;

public class WebViewActivityManager {
    private static final String TAG = "UNIONSDK";
    private static final String UNION_BASE_URL = "https://union-host.example";
    private static final String BIND_PHONE_NUMBER_URL = UNION_BASE_URL + "/index/bindTel";
    private static final String BBS_BASE_URL = "https://forum-host.example";
    /**
     * Created eagerly; the constructor is private, so getInstance always returns this one object.
     */
    private static final WebViewActivityManager instance = new WebViewActivityManager();

    /**
     * Each public overload sets this field before calling the helper, so the most recent caller's
     * Context is the one used.
     */
    private static Context context;

    private static ICallback accountCallback;
    private static ICallback activityCallback;
    private static ICallback homePageCallback;
    private static ICallback giftCallback;
    private static ICallback payCallback;

    private WebViewActivityManager() {
    }

    public static WebViewActivityManager getInstance() {
        return instance;
    }

    /**
     * Maps the action type to a URL and opens it. For example, with app id A, user U and device id
     * D, USER_CENTER opens UNION_BASE_URL/index/index?appid=A&uid=U&uuid=D. Any other source
     * matches no case and opens nothing.
     */
    public void startWebViewActivity(Context context, int source, Bundle extra, ICallback callback) {
        WebViewActivityManager.context = context;
        // If the user lookup below throws, this placeholder stays and is used as the query text.
        String url = "unknow";
        try {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            url = "appid=" + SdkInfo.getInstance().getAppId() + "&uid=" + userInfo.getUserName();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("startWebViewActivity exception: " + e.getMessage());
        }
        String uuid = "uuid=" + DeviceInfo.getInstance(context).getDeviceUUID();
        String bbs_index_url = BBS_BASE_URL + "/?";
        switch (source) {
            case ActionType.USER_CENTER:
                // user center
                url = UNION_BASE_URL + "/index/index" + "?" + url + "&" + uuid;
                Log.i("user center url: " + url);
                startWebViewActivity(url);
                break;
            case ActionType.BIND_TEL:
                // bind phone number
                startWebViewActivity(BIND_PHONE_NUMBER_URL + "?bind_type=1&user_name=" + extra.getString("user_name"));
                break;
            case ActionType.ACTIVITY_CENTER:
                // Activity center and home page open the same forum URL without the uuid, e.g.
                // forum/?appid=A&uid=U.
                startWebViewActivity(bbs_index_url + url);
                break;
            case ActionType.HOME_PAGE:
                startWebViewActivity(bbs_index_url + url);
                break;
            case ActionType.GIFT:
                // Gift differs from the two cases above only in the appended uuid parameter.
                url = bbs_index_url + url + "&" + uuid;
                startWebViewActivity(url);
                break;
        }
    }

    public void startWebViewActivity(Context context, String url, ICallback callback) {
        WebViewActivityManager.context = context;
        startWebViewActivity(url);
    }

    private void startWebViewActivity(String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PARAM_URL", url);
        context.startActivity(intent);
    }
}
