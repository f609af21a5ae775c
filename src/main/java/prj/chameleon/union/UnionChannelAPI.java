/*
 * Adapts the union SDK to the channel API's single-SDK contract. Each override forwards to
 * UnionSDK and translates its result into the dispatcher's numeric codes: 0 for success, 4 for
 * failure and -1 for an exception or network error. Login takes two steps: SDK login returns an
 * authorize code and a user name, then requestAccessToken trades these at the token endpoint and
 * fills the inherited userInfo. buy later reads the access token from userInfo, and uploadUserData
 * writes role data into it, so both depend on a completed login. Lifecycle callbacks are forwarded
 * to UnionSDK.
 */
package prj.chameleon.union;

import android.app.Activity;
import android.content.Intent;

import com.selvalin.sdk.union.common.Log;
import com.selvalin.sdk.union.common.Constants;
import com.selvalin.sdk.union.SDKManager;
import com.selvalin.sdk.union.UnionSDK;
import com.selvalin.sdk.union.iapi.ICallback;
import com.selvalin.sdk.union.network.AsyncHttpClientInstance;
import com.selvalin.sdk.union.network.JsonResponseHandler;
import com.selvalin.sdk.union.ui.ActionType;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.JsonMaker;
import prj.chameleon.channelapi.SingleSDKChannelAPI;
import prj.chameleon.channelapi.UserInfo;

public class UnionChannelAPI extends SingleSDKChannelAPI.SingleSDK {
    /**
     * Token exchange endpoint that requestAccessToken posts to.
     */
    private static final String ACCESS_TOKEN_URL = "https://token-host.example/login/token";

    @Override
    public void init(final Activity activity, boolean isDebug, final IDispatcherCb cb) {
        UnionSDK.getInstance().init(activity, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.d("UnionChannelAPI init finished, retCode=" + retCode + ", data=" + data);
                // INIT_OK is reported as 0; any other code is reported as 4.
                if (Constants.Init.INIT_OK == retCode) {
                    Log.i("UnionChannelAPI sdk init ok");
                    cb.onFinished(0, null);
                } else {
                    Log.e("UnionChannelAPI sdk init fail");
                    cb.onFinished(4, null);
                }
            }
        });
    }

    @Override
    public void login(final Activity activity, final IDispatcherCb cb, IAccountActionListener accountActionListener) {
        super.login(activity, cb, accountActionListener);
        Log.d("UnionChannelAPI login");
        UnionSDK.getInstance().invokeAction(activity, ActionType.LOGIN, null, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.d("UnionChannelAPI union login finished, retCode=" + retCode + ", data=" + data);
                if (retCode == Constants.User.LOGIN_SUCCESS) {
                    Log.i("UnionChannelAPI login success");
                    // The authorize code is sent to the token endpoint as session_id.
                    String authorize_code = data.optString("authorize_code");
                    Log.i("UnionChannelAPI authorize_code received");
                    // A fresh UserInfo replaces any earlier one. Its uid is the SDK user name for
                    // now and is overwritten by the server's user_id once the exchange succeeds.
                    userInfo = new UserInfo();
                    userInfo.uid = data.optString("user_name");
                    userInfo.name = "";
                    // cb is not called here; requestAccessToken reports the login result once the
                    // HTTP call finishes.
                    requestAccessToken(authorize_code, SDKManager.getInstance().getAppId(), userInfo.uid, cb);

                } else {
                    Log.d("UnionChannelAPI sdk login fail");
                    cb.onFinished(4, null);
                    // Failure has already been reported; data may be null on this path, so msg is
                    // read only for logging.
                    if(data != null) {
                        String msg = data.optString("msg");
                        Log.w("UnionChannelAPI login fail, error: " + msg);
                    }
                }
            }
        });
    }

    private void requestAccessToken(String authorizeCode, String gameId, final String channelUserId, final IDispatcherCb cb) {
        Log.d("UnionChannelAPI requestAccessToken");
        RequestParams requestParams = new RequestParams();
        // mGameChannelId is an inherited field; the "type" value is fixed.
        requestParams.put("channel_id", mGameChannelId);
        requestParams.put("game_id", gameId);
        requestParams.put("session_id", authorizeCode);
        requestParams.put("uid", channelUserId);
        requestParams.put("type", "lianyun");
        Log.i("UnionChannelAPI requestAccessToken, params: " + requestParams);
        AsyncHttpClientInstance.post(ACCESS_TOKEN_URL, requestParams, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("UnionChannelAPI requestAccessToken, response: " + response);
                try {
                    // ret defaults to 0 when the key is missing, so only an explicit ret of 1
                    // counts as success.
                    int ret = response.optInt("ret", 0);
                    Log.i("ret: " + ret);
                    if(ret == 1){
                        JSONObject jsonObject = response.getJSONObject("content");
                        Log.i("content: " + jsonObject);
                        JSONObject msg = response.getJSONObject("msg");
                        Log.i("msg: " + msg);
                        // msg.content holds JSON as a string and is parsed a second time. The
                        // expected shape is
                        // {"ret":1,"content":{"user_id":...},"msg":{"content":"{\"access_token\":...}"}}.
                        // Any missing field throws and leads to the -1 path.
                        JSONObject msgContent = new JSONObject(msg.getString("content"));
                        Log.i("msg content: " + msgContent);
                        // Guards against userInfo being null when the response arrives.
                        if(userInfo == null){
                            userInfo = new UserInfo();
                        }
                        userInfo.uid = jsonObject.getString("user_id");
                        userInfo.sessionID = msgContent.getString("access_token");
                        // The full msgContent text is passed on as the last argument, so the
                        // caller receives every field of the token payload.
                        JSONObject logindata = JsonMaker.makeLoginResponse(userInfo.uid, userInfo.name, userInfo.sessionID, mGameChannelId, false, msgContent.toString());
                        Log.i("UnionChannelAPI return user info: " + logindata);
                        cb.onFinished(0, logindata);
                    }else{
                        Log.w("UnionChannelAPI requestAccessToken fail");
                        cb.onFinished(4, null);
                    }
                } catch (Exception e) {
                    Log.e("UnionChannelAPI requestAccessToken, error: " + e.getMessage());
                    e.printStackTrace();
                    cb.onFinished(-1, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                error.printStackTrace();
                Log.w("UnionChannelAPI requestAccessToken, network fail. statusCode: " + statusCode + " , response: " + responseBody);
                // A network or HTTP failure is also reported as -1.
                cb.onFinished(-1, null);
            }
        });
    }

    @Override
    public void uploadUserData(Activity context, JSONObject userDataData) {
        super.uploadUserData(context, userDataData);
        int action = userDataData.optInt("action");
        // Defaults fill in keys that are missing. userInfo must already exist, which means login
        // has to succeed first.
        userInfo.serverID = userDataData.optString("serverID", "0");
        userInfo.serverName = userDataData.optString("serverName", "默认1服");
        userInfo.roleId = userDataData.optString("roleID", "101");
        userInfo.roleName = userDataData.optString("roleName", "默认角色名");
        userInfo.roleLevel = userDataData.optString("roleLevel", "0");

        // roleLevel must be integer text: "12" works, but "12a" makes Integer.valueOf throw
        // NumberFormatException.
        UnionSDK.getInstance().updateRoleInfo(userInfo.roleId, userInfo.roleName, Integer.valueOf(userInfo.roleLevel), String.valueOf(userInfo.serverID));
    }

    @Override
    public void logout(Activity activity, final IDispatcherCb cb) {
        Log.d("UnionChannelAPI logout");
        // Reports 24 straight away without calling the SDK.
        cb.onFinished(24, null);
    }

    @Override
    public void charge(Activity activity, String orderId, String roleId, String roleName, String serverId,
                       String currencyName, String payInfo, int rate, int realPayMoney, boolean allowUserChange, String notifyUrl, IDispatcherCb cb) {
        Log.d("UnionChannelAPI, union charge, use buy api");
        // Routes a currency charge through buy. productCount is rate * (realPayMoney / 100) using
        // integer division, so rate 10 with realPayMoney 650 gives 10 * 6 = 60. currencyName is
        // passed as both the product name and the product id.
        buy(activity, orderId, roleId, roleName, serverId, currencyName, currencyName, payInfo, rate * (realPayMoney / 100), realPayMoney, notifyUrl, cb);
    }

    @Override
    public void buy(final Activity activity, String orderId, String roleId, String roleName, String serverId,
                    String productName, String productID, String payInfo, int productCount, int realPayMoney, String notifyUrl, final IDispatcherCb cb) {
        Log.i("UnionChannelAPI, union buy");
        Log.d("userinfo.sessionID>>>>>>" + (userInfo.sessionID != null ? "set" : "null"));
        final HashMap<String, Object> payParams = new HashMap<>();
        payParams.put("cp_trade_no", orderId);
        payParams.put("server_id", serverId);
        payParams.put("app_role_id", roleId);
        payParams.put("app_role_name", roleName);
        // The access token comes from the token exchange, so login must have completed.
        payParams.put("access_token", userInfo.sessionID);
        payParams.put("total_fee", realPayMoney);
        int exchange_rate = 0;
        // money is realPayMoney / 100 with integer division. exchange_rate is productCount /
        // money, so 60 / (650 / 100) = 10, which recovers the rate from charge. When realPayMoney
        // is below 100, money is 0 and the rate is forced to 1 to avoid dividing by zero.
        int money = realPayMoney / 100;
        if (money == 0) {
            exchange_rate = 1;
            payParams.put("exchange_rate", exchange_rate);
        } else {
            exchange_rate = productCount / money;
            payParams.put("exchange_rate", exchange_rate);
        }
        payParams.put("body", payInfo);

        payParams.put("product_id", productID);
        payParams.put("product", productName);
        payParams.put("notify_url", notifyUrl);
        // The order id is also sent as the extra field.
        payParams.put("extra", orderId);

        // Posts onPay to the activity's UI thread; if buy is already on that thread, it runs
        // immediately.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnionSDK.getInstance().onPay(activity, payParams, new ICallback() {
                    @Override
                    public void onFinished(int retCode, JSONObject data) {
                        // PAY_SUCCESS is reported as 0; any other code is reported as 11.
                        if (retCode == Constants.Pay.PAY_SUCCESS) {
                            Log.i("UnionChannelAPI, union sdk pay success");
                            cb.onFinished(0, null);
                        } else {
                            Log.i("UnionChannelAPI, union sdk pay fail");
                            cb.onFinished(11, null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void exit(final Activity activity, final IDispatcherCb cb) {
        Log.d("UnionChannelAPI EXIT");
        UnionSDK.getInstance().invokeAction(activity, ActionType.QUIT, null, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.d("UnionChannelAPI, quit callback, retCode=" + retCode + ", data=" + data);
                try {
                    JSONObject cbJSon = new JSONObject();
                    cbJSon.put("msg", "继续游戏");
                    cbJSon.put("extra", "");
                    // Both outcomes report code 25 with the same msg; content 32 means the player
                    // quits and 33 means they continue.
                    if (retCode == Constants.User.QUIT_GAME) {
                        Log.d("UnionChannelAPI, union quit game");
                        cbJSon.put("content", 32);
                        cb.onFinished(25, cbJSon);
                    } else {
                        Log.d("UnionChannelAPI, union continue game");
                        cbJSon.put("content", 33);
                        cb.onFinished(25, cbJSon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("UnionChannelAPI, union quit game exception: " + e.getMessage());
                    // If building the reply fails, -1 is reported and the process then ends
                    // through System.exit(0).
                    cb.onFinished(-1, null);
                    System.exit(0);
                }
            }
        });
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        Log.d("UnionChannelAPI onCreate");
    }

    @Override
    public void onResume(Activity activity, IDispatcherCb cb) {
        Log.d("UnionChannelAPI onResume");
        // Reports success to the dispatcher before forwarding the resume to the SDK.
        cb.onFinished(0, null);
        UnionSDK.getInstance().onResume(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        Log.d("UnionChannelAPI onDestroy");
        UnionSDK.getInstance().onDestroy(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Log.d("UnionChannelAPI onPause");
        UnionSDK.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        Log.d("UnionChannelAPI onStop");
        UnionSDK.getInstance().onStop(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(activity, requestCode, resultCode, intent);
        Log.d("UnionChannelAPI onActivityResult");
        UnionSDK.getInstance().onActivityResult(activity, requestCode, resultCode, intent);
    }
}
