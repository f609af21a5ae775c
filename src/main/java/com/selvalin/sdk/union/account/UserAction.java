/*
 * Sends account requests to the SDK's HTTP server and reports each outcome through an ICallback
 * result code plus optional JSON data. The requests cover login, sign-up, quick sign-up, SMS code
 * request and check, password reset, phone binding and a bound-phone check. Each request method
 * builds a key=value plain text, takes its MD5 through Cryptography.md5 as the sign, and puts the
 * same values into RequestParams. It then posts asynchronously and returns at once. An anonymous
 * JsonResponseHandler later compares the reply's ret with Constants.Server.CODE_OK and calls the
 * callback once with a success, fail or error code. App and channel ids come from SDKManager at
 * call time, and the class is reached through its single eager instance.
 */
package com.selvalin.sdk.union.account;

import com.selvalin.sdk.union.SDKManager;
import com.selvalin.sdk.union.common.Constants;
import com.selvalin.sdk.union.common.Log;
import com.selvalin.sdk.union.iapi.ICallback;
import com.selvalin.sdk.union.iapi.IUserAction;
import com.selvalin.sdk.union.network.AsyncHttpClientInstance;
import com.selvalin.sdk.union.network.JsonResponseHandler;
import com.selvalin.sdk.union.util.Cryptography;
import com.selvalin.sdk.union.util.HttpParam;
import com.selvalin.sdk.union.util.Time;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAction implements IUserAction {
    /**
     * Tag for the direct android.util.Log calls; the other logging goes through the SDK's own Log
     * wrapper, which takes no tag.
     */
    private static final String TAG = "UNIONSDK";
    // salt appended to the signed message as jh_sign
    private static final String SIGN_SALT = "YOUR_SIGN_SALT";
    /**
     * Created once at class load; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static UserAction instance = new UserAction();
    private static UserInfo userInfo;

    public static UserAction getInstance() {
        return instance;
    }

    private UserAction() {
    }

    @Override
    public void login(String userName, String password, final ICallback callback) {
        String appId = SDKManager.getInstance().getAppId();
        String channelId = SDKManager.getInstance().getChannelId();
        String timeStamp = Time.unixTime();
        // The login sign uses no salt, raw unencoded values and this fixed key order (jh_app_id,
        // jh_channel, password, user_name, time). The receiver must rebuild exactly this string
        // for the MD5 to match, so reordering keys or encoding any value changes the sign.
        String plainText = "jh_app_id=" + appId + "&jh_channel=" + channelId +
                "&password=" + password + "&user_name=" + userName +
                "&time=" + timeStamp;

        String sign = Cryptography.md5(plainText);   // md5 sign

        // The posted values must equal the ones in plainText; if one side changes without the
        // other, the sign no longer matches them.
        RequestParams params = new RequestParams();
        params.put("jh_app_id", appId);
        params.put(PARAMS.USER_NAME, userName);
        params.put("jh_channel", channelId);
        params.put("password", password);
        params.put(PARAMS.TIME, timeStamp);
        params.put(PARAMS.SIGN, sign);

        Log.i("sign: " + sign);

        // post returns before the server answers; the callback is invoked only from this handler.
        AsyncHttpClientInstance.post("https://oauth.sdk.example/oauth/authorize", params, new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.e("request to server fail. \nstatusCode=" + statusCode + "\nresponseString=" + responseString);
                        // A transport or HTTP failure reports LOGIN_FAIL with null data, while a
                        // server refusal below reports the same code with a msg object.
                        callback.onFinished(Constants.User.LOGIN_FAIL, null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        android.util.Log.i(TAG, "statusCode: " + statusCode + ", json response: " + response);
                        try {
                            // A missing ret reads as 0 and is compared like any other value;
                            // anything other than CODE_OK takes the refusal branch.
                            int jsonStatus = response.optInt("ret", 0);
                            if (jsonStatus == Constants.Server.CODE_OK) {
                                // getString throws if content is absent, which lands in the catch
                                // and reports LOGIN_FAIL with null data.
                                String content = response.getString("content");
                                // The reply's content and the name the caller passed are combined
                                // by UserInfo.makeLoginResponse, and its JSON goes to the callback
                                // as is.
                                JSONObject userInfo = UserInfo.makeLoginResponse(null, userName, content);
                                callback.onFinished(Constants.User.LOGIN_SUCCESS, userInfo);
                            } else {
                                JSONObject jsonObject = new JSONObject();
                                // Uses the server's message if present, otherwise a fixed default
                                // text.
                                String msg = response.optString("msg", "~登录失败~喵");
                                jsonObject.put("msg", msg);
                                callback.onFinished(Constants.User.LOGIN_FAIL, jsonObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("parser server response json exception, error=" + e.getMessage());
                            // Any exception while reading the reply ends here as LOGIN_FAIL with
                            // null data, including one thrown inside makeLoginResponse.
                            callback.onFinished(Constants.User.LOGIN_FAIL, null);
                        }
                    }
                }
        );
    }

    @Override
    public void logout() {

    }

    @Override
    public void switchAccount() {

    }

    @Override
    public void signUp(final String username, final String password, final ICallback callback) {
        String appId = SDKManager.getInstance().getAppId();
        String channelId = SDKManager.getInstance().getChannelId();
        String timeStamp = Time.unixTime();
        // Device and SDK details from SDKManager are gathered here and serialised to JSON by
        // HttpParam.map2JsonString. Every call serialises the same unchanged map, so the posted
        // extra_data and the signed copy come from identical content.
        HashMap<String, Object> extra = new HashMap<>();

        extra.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
        extra.put("android_version", SDKManager.getInstance().getAndroidVersion());
        extra.put("device_id", SDKManager.getInstance().getDeviceId());
        extra.put("device_name", SDKManager.getInstance().getDeviceName());
        extra.put("imei", SDKManager.getInstance().getIMEI());
        extra.put("ip_addr", SDKManager.getInstance().getLocalIpAddress());
        extra.put("jh_channel", SDKManager.getInstance().getChannelId());
        extra.put("sdk_version", SDKManager.getInstance().getSdkVersion());

        String extraData = HttpParam.map2JsonString(extra);

        String plainText = null;
        android.util.Log.d(TAG, "extra: " + extraData);
        android.util.Log.d(TAG, "map2JsonString: " + HttpParam.map2JsonString(extra));
        try {
            // The signed text lists keys alphabetically and includes the salt under jh_sign.
            // extra_data, the ids and time are URL-encoded as UTF-8, while password and user_name
            // go in raw. For example, an extra of {"a":"b c"} is signed as
            // %7B%22a%22%3A%22b+c%22%7D.
            plainText = "extra_data=" + URLEncoder.encode(HttpParam.map2JsonString(extra), "UTF-8") +
                    "&jh_app_id=" + URLEncoder.encode(appId, "UTF-8") +
                    "&jh_channel=" + URLEncoder.encode(channelId, "UTF-8") +
                    "&jh_sign=" + SIGN_SALT +
                    "&password=" + password +
                    "&time=" + URLEncoder.encode(timeStamp, "UTF-8") +
                    "&user_name=" + username;
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this catch is not expected to run; if it
            // did, plainText would still be null when hashed.
            e.printStackTrace();
        }
        String sign = Cryptography.md5(plainText);
        RequestParams params = new RequestParams();
        params.put("jh_app_id", appId);
        params.put("jh_channel", channelId);
        // The posted extra_data is the raw JSON; only the copy inside the signed text is
        // URL-encoded.
        params.put("extra_data", extraData);
        params.put(PARAMS.USER_NAME, username);
        params.put("password", password);
        params.put(PARAMS.TIME, timeStamp);
        params.put(PARAMS.SIGN, sign);

        AsyncHttpClientInstance.post("https://oauth.sdk.example/user/userRegV3", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                android.util.Log.d(TAG, "server response: " + response);
                try {
                    int jsonStatus = response.optInt("ret", 0);
                    if (jsonStatus == Constants.Server.CODE_OK) {
                        // The reply's content is not read; success returns the user name and
                        // password the caller supplied under user_name and password.
                        JSONObject responseContent = new JSONObject();
                        responseContent.put("user_name", username);
                        responseContent.put("password", password);
                        android.util.Log.i(TAG, "user_name: " + username);
                        callback.onFinished(Constants.User.SIGN_UP_SUCCESS, responseContent);
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("msg", response.optString("msg", "注册失败"));
                        // A server refusal reports SIGN_UP_FAIL with the server's msg or a fixed
                        // default text; transport and parse failures report the same code with
                        // null data.
                        callback.onFinished(Constants.User.SIGN_UP_FAIL, jsonObject);
                    }
                } catch (Exception e) {
                    android.util.Log.d(TAG, "sign up parse server json data exception, error=" + e.getMessage());
                    e.printStackTrace();
                    callback.onFinished(Constants.User.SIGN_UP_FAIL, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                android.util.Log.d(TAG, "sign up request fail. \nstatusCode: " + statusCode
                        + "\nresponseString: " + responseString + "\nerror: " + throwable);
                callback.onFinished(Constants.User.SIGN_UP_FAIL, null);
            }
        });
    }

    @Override
    public void quitSignUp(ICallback callback) {

    }

    @Override
    public void getQuickSignUpInfo(final ICallback callback) {
        // Asks the server to create an account. The device extra and salted sign match signUp, but
        // no user name or password is sent, because the new credentials arrive in the reply.
        String appId = SDKManager.getInstance().getAppId();
        String channelId = SDKManager.getInstance().getChannelId();
        String timeStamp = Time.unixTime();


        HashMap<String, Object> extra = new HashMap<>();
        extra.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
        extra.put("android_version", SDKManager.getInstance().getAndroidVersion());
        extra.put("device_id", SDKManager.getInstance().getDeviceId());
        extra.put("device_name", SDKManager.getInstance().getDeviceName());
        extra.put("imei", SDKManager.getInstance().getIMEI());
        extra.put("ip_addr", SDKManager.getInstance().getLocalIpAddress());
        extra.put("jh_channel", SDKManager.getInstance().getChannelId());
        extra.put("sdk_version", SDKManager.getInstance().getSdkVersion());

        String extraData = HttpParam.map2JsonString(extra);
        android.util.Log.d(TAG, "extra: " + extraData);
        String plainText = null;
        android.util.Log.d(TAG, "map2JsonString: " + HttpParam.map2JsonString(extra));
        try {
            // Same layout as signUp's signed text with password and user_name left out, so the
            // keys run extra_data, jh_app_id, jh_channel, jh_sign, time.
            plainText = "extra_data=" + URLEncoder.encode(HttpParam.map2JsonString(extra), "UTF-8") +
                    "&jh_app_id=" + URLEncoder.encode(appId, "UTF-8") +
                    "&jh_channel=" + URLEncoder.encode(channelId, "UTF-8") +
                    "&jh_sign=" + SIGN_SALT +
                    "&time=" + URLEncoder.encode(timeStamp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String sign = Cryptography.md5(plainText);
        RequestParams params = new RequestParams();
        params.put("jh_app_id", appId);
        params.put("jh_channel", channelId);
        params.put("extra_data", extraData);
        params.put(PARAMS.TIME, timeStamp);
        params.put(PARAMS.SIGN, sign);

        AsyncHttpClientInstance.post("https://oauth.sdk.example/user/quickRegV3", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                android.util.Log.d(TAG, "server response: " + response);
                try {
                    int jsonStatus = response.optInt("ret", 0);
                    if (jsonStatus == Constants.Server.CODE_OK) {
                        // content is "user_name|password"
                        String contentsArray[] = response.getString("content").split("\\|");
                        // split takes a regex, hence the escaped bar: "abc|xyz" gives
                        // ["abc","xyz"]. Content with no bar, or with an empty part after it such
                        // as "abc|", gives one element. Reading index 1 then throws, and the catch
                        // reports SIGN_UP_FAIL with null data.
                        String userName = contentsArray[0];
                        String password = contentsArray[1];
                        JSONObject responseContent = new JSONObject();
                        responseContent.put("user_name", userName);
                        responseContent.put("password", password);
                        android.util.Log.i(TAG, "user_name: " + userName);
                        // Success uses the same result code and the same user_name/password data
                        // shape as signUp.
                        callback.onFinished(Constants.User.SIGN_UP_SUCCESS, responseContent);
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("msg", response.optString("msg", "木有加载粗来"));
                        callback.onFinished(Constants.User.SIGN_UP_FAIL, jsonObject);
                    }
                } catch (Exception e) {
                    android.util.Log.d(TAG, "sign up parse server json data exception, error=" + e.getMessage());
                    e.printStackTrace();
                    callback.onFinished(Constants.User.SIGN_UP_FAIL, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                android.util.Log.d(TAG, "sign up request fail. \nstatusCode: " + statusCode
                        + "\nresponseString: " + responseString + "\nerror: " + throwable);
                callback.onFinished(Constants.User.SIGN_UP_FAIL, null);
            }
        });

    }

    /**
     * Requests an SMS code for the given telephone number.
     *
     * @param telNumber telephone number.
     * @param type      "reset" or "bind"
     */
    @Override
    public void requestSMSCode(String telNumber, String type, final ICallback callback) {

        String timeStamp = Time.unixTime();
        // requestSMSCode, validateSMSCode and resetPassword sign and send this fixed app id rather
        // than SDKManager's, and send no channel.
        String appId = "999";

        String plainText = null;
        try {
            // The signed key order is jh_app_id, tel_num, type, jh_sign, time. Only the app id is
            // URL-encoded, so the number, type and time are signed exactly as given.
            plainText = "jh_app_id=" + URLEncoder.encode(appId, "UTF-8") + "&"
                    + PARAMS.TEL_NUM + "=" + telNumber + "&"
                    + PARAMS.TYPE + "=" + type + "&"
                    + PARAMS.SALT + "=" + SIGN_SALT + "&"
                    + PARAMS.TIME + "=" + timeStamp;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String sign = Cryptography.md5(plainText);
        android.util.Log.i(TAG, "sign: " + sign);

        RequestParams requestParams = new RequestParams();
        requestParams.put("jh_app_id", appId);
        requestParams.put(PARAMS.TEL_NUM, telNumber);
        // The doc comment expects type to be PARAMS.TYPE_RESET or PARAMS.TYPE_BIND; it is passed
        // through without checking.
        requestParams.put(PARAMS.TYPE, type);
        requestParams.put(PARAMS.TIME, timeStamp);
        requestParams.put(PARAMS.SIGN, sign);

        AsyncHttpClientInstance.post("https://oauth.sdk.example/user/sendCode", requestParams, new JsonResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                android.util.Log.i(TAG, "requestSMSCode onFailure, maybe net work is unreachable. error: " + responseBody);
                // A transport failure reports the general NET_WORK_REQUEST_FAIL rather than
                // SEND_SMS_CODE_FAIL, with null data.
                callback.onFinished(Constants.User.NET_WORK_REQUEST_FAIL, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                android.util.Log.i(TAG, "requestSMSCode, server response: " + response);
                // optInt does not throw, so status can be read before the try.
                int status = response.optInt("ret", 0);
                try {
                    JSONObject responseToUI = new JSONObject();
                    if (status == Constants.Server.CODE_OK) {
                        // On success the reply's content is handed back as sms_code; optString
                        // gives an empty string if content is missing.
                        responseToUI.put("sms_code", response.optString("content"));
                        callback.onFinished(Constants.User.SEND_SMS_CODE_SUCCESS, responseToUI);
                    } else {
                        responseToUI.put("msg", response.optString("msg", "木有拿到验证码~"));
                        callback.onFinished(Constants.User.SEND_SMS_CODE_FAIL, responseToUI);
                    }
                } catch (Exception e) {
                    // JSONObject.put throws only for a null key or a non-finite number, and these
                    // constant keys and string values produce neither.
                    callback.onFinished(Constants.INTERNAL_ERROR, null);
                }
            }
        });
    }

    /**
     * Checks an SMS code for the given telephone number against the server.
     *
     * @param telNumber telephone number.
     * @param smsCode   sms code.
     */
    @Override
    public void validateSMSCode(String telNumber, String smsCode, final ICallback callback) {
        String timeStamp = Time.unixTime();
        String appId = "999";


        String plainText = null;
        try {
            // The signed key order is code, jh_app_id, tel_num, jh_sign, time. The app id and time
            // are URL-encoded while the code and number stay raw; a time made only of digits
            // encodes to itself.
            plainText = PARAMS.CODE + "=" + smsCode + "&"
                    + "jh_app_id=" + URLEncoder.encode(appId, "UTF-8") + "&"
                    + PARAMS.TEL_NUM + "=" + telNumber + "&"
                    + PARAMS.SALT + "=" + SIGN_SALT + "&"
                    + PARAMS.TIME + "=" + URLEncoder.encode(timeStamp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String sign = Cryptography.md5(plainText);
        android.util.Log.i(TAG, "sign: " + sign);

        RequestParams requestParams = new RequestParams();
        requestParams.put("jh_app_id", appId);
        requestParams.put(PARAMS.CODE, smsCode);
        requestParams.put(PARAMS.TEL_NUM, telNumber);
        requestParams.put(PARAMS.TIME, timeStamp);
        requestParams.put(PARAMS.SIGN, sign);

        AsyncHttpClientInstance.post("https://oauth.sdk.example/user/checkCode", requestParams, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                android.util.Log.i(TAG, "validateSMSCode, response: " + response);
                int status = response.optInt("ret", 0);
                try {
                    if (status == Constants.Server.CODE_OK) {
                        // Success carries no data; only the refusal branch returns a msg.
                        callback.onFinished(Constants.User.VALIDATE_SMS_CODE_SUCCESS, null);
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("msg", response.optString("msg", "验证码不对啊~"));
                        callback.onFinished(Constants.User.VALIDATE_SMS_CODE_FAIL, jsonObject);
                    }
                } catch (Exception e) {
                    callback.onFinished(Constants.INTERNAL_ERROR, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                android.util.Log.i(TAG, "validateSMSCode, error: " + responseBody);
                callback.onFinished(Constants.User.NET_WORK_REQUEST_FAIL, null);
            }
        });

    }


    /**
     * Resets the password of the account bound to the given telephone number.
     *
     * @param telNumber   telephone number.
     * @param smsCode     sms code.
     * @param newPassword the new password user specified.
     */
    @Override
    public void resetPassword(String telNumber, String smsCode, String newPassword, final ICallback callback) {
        String timeStamp = Time.unixTime();
        String appId = "999";


        String plainText = null;
        try {
            // Same as validateSMSCode's signed text with the new password inserted after tel_num:
            // code, jh_app_id, tel_num, password, jh_sign, time.
            plainText = PARAMS.CODE + "=" + smsCode + "&"
                    + "jh_app_id=" + URLEncoder.encode(appId, "UTF-8") + "&"
                    + PARAMS.TEL_NUM + "=" + telNumber + "&"
                    + "password=" + newPassword + "&"
                    + PARAMS.SALT + "=" + SIGN_SALT + "&"
                    + PARAMS.TIME + "=" + URLEncoder.encode(timeStamp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String sign = Cryptography.md5(plainText);
        android.util.Log.i(TAG, "sign: " + sign);

        RequestParams requestParams = new RequestParams();
        requestParams.put("jh_app_id", appId);
        requestParams.put(PARAMS.CODE, smsCode);
        requestParams.put("password", newPassword);
        requestParams.put(PARAMS.TEL_NUM, telNumber);
        requestParams.put(PARAMS.TIME, timeStamp);
        requestParams.put(PARAMS.SIGN, sign);

        // Success reports RESET_PASSWORD_SUCCESS with null data, a server refusal reports
        // RESET_PASSWORD_FAIL with a msg, and a transport failure reports NET_WORK_REQUEST_FAIL.
        AsyncHttpClientInstance.post("https://oauth.sdk.example/user/changeUserInfo", requestParams, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                android.util.Log.i(TAG, "resetPassword, response: " + response);
                int status = response.optInt("ret", 0);
                try {
                    if (status == Constants.Server.CODE_OK) {
                        callback.onFinished(Constants.User.RESET_PASSWORD_SUCCESS, null);
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("msg", response.optString("msg", "重置密码粗错啦~"));
                        callback.onFinished(Constants.User.RESET_PASSWORD_FAIL, jsonObject);
                    }
                } catch (Exception e) {
                    callback.onFinished(Constants.INTERNAL_ERROR, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                android.util.Log.i(TAG, "resetPassword, error: " + responseBody);
                callback.onFinished(Constants.User.NET_WORK_REQUEST_FAIL, null);
            }
        });
    }

    /**
     * Changes a password given the current one. Unlike the SMS-based reset it sends no app id,
     * channel or salt. Its signed text is cur_password, new_password, time, user_name in that
     * order, with raw values.
     */
    public void unionResetPassword(String userName, String currentPassword, String newPassword,
                                   final ICallback callback) {

        String timeStamp = Time.unixTime();
        String plainText = PARAMS.CURRENT_PASSWORD + "=" + currentPassword +
                "&" + PARAMS.NEW_PASSWORD + "=" + newPassword +
                "&" + PARAMS.TIME + "=" + timeStamp +
                "&" + PARAMS.USER_NAME + "=" + userName;
        String sign = Cryptography.md5(plainText);
        Log.i("sign: " + sign);
        RequestParams params = new RequestParams();
        params.put(PARAMS.USER_NAME, userName);
        params.put(PARAMS.CURRENT_PASSWORD, currentPassword);
        params.put(PARAMS.NEW_PASSWORD, newPassword);
        params.put(PARAMS.TIME, timeStamp);
        params.put(PARAMS.SIGN, sign);
        AsyncHttpClientInstance.post("https://oauth.sdk.example/user/userChangePwd", params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("unionResetPassword, server response: " + response);
                int status = response.optInt("ret", 0);
                JSONObject data = new JSONObject();
                try {
                    if (status == Constants.Server.CODE_OK) {
                        // Success hands back the server's content under the key msg, not its msg
                        // field; both reads use optString, so a missing field becomes an empty
                        // string.
                        data.put("msg", response.optString("content"));
                        callback.onFinished(Constants.User.RESET_PASSWORD_SUCCESS, data);
                    }
                    else {
                        data.put("msg", response.optString("msg"));
                        callback.onFinished(Constants.User.RESET_PASSWORD_FAIL, data);
                    }
                } catch (Exception e) {
                    callback.onFinished(Constants.INTERNAL_ERROR, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                error.printStackTrace();
                Log.e("unionResetPassword, sdk server error: " + responseBody);
                callback.onFinished(Constants.User.NET_WORK_REQUEST_FAIL, null);
            }
        });
    }

    @Override
    public void bindTel(String userName, String telNumber, String verifyCode, final ICallback callback) {

        String timeStamp = Time.unixTime();
        // The signed key order is tel_num, user_name, code, time, with no salt or app id and the
        // same raw values that are posted.
        String plainText = PARAMS.TEL_NUM + "=" + telNumber +
                "&" + PARAMS.USER_NAME + "=" + userName +
                "&" + PARAMS.CODE + "=" + verifyCode +
                "&" + PARAMS.TIME + "=" + timeStamp;
        String sign = Cryptography.md5(plainText);
        RequestParams params = new RequestParams();
        params.put(PARAMS.TEL_NUM, telNumber);
        params.put(PARAMS.USER_NAME, userName);
        params.put(PARAMS.CODE, verifyCode);
        params.put(PARAMS.TIME, timeStamp);
        params.put(PARAMS.SIGN, sign);
        AsyncHttpClientInstance.post("https://oauth.sdk.example/user/bindTel", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("bind tel, sdk server response: " + response);
                int status = response.optInt("ret", 0);
                JSONObject data = new JSONObject();
                try {
                    // msg is copied before branching, so both the success and the failure result
                    // carry the server's text, which is empty when absent.
                    data.put("msg", response.optString("msg"));
                    if (status == Constants.Server.CODE_OK) {
                        callback.onFinished(Constants.User.BIND_TEL_SUCCESS, data);
                    }
                    else {
                        callback.onFinished(Constants.User.BIND_TEL_FAIL, data);
                    }
                } catch (Exception e) {
                    callback.onFinished(Constants.INTERNAL_ERROR, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                error.printStackTrace();
                Log.e("bind tel, sdk server response: " + responseBody);
                callback.onFinished(Constants.User.NET_WORK_REQUEST_FAIL, null);
            }
        });
    }

    /**
     * Asks whether userName has a bound phone; the request carries only the user name, with no
     * time or sign.
     */
    public void checkBoundPhone(String userName, final ICallback callback) {
        RequestParams params = new RequestParams();
        params.put(PARAMS.USER_NAME, userName);
        AsyncHttpClientInstance.post("https://oauth.sdk.example/user/checkBindTel", params, new JsonResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("checkBoundPhone, response = " + response);
                try {
                    // ret is compared as text with "1" rather than with CODE_OK. On Android,
                    // org.json's getString turns a numeric 1 into "1", so both forms match.
                    if (response.getString("ret").equals("1")) {
                        // A content of "1" maps to NO_BIND_TEL; any other content maps to
                        // BINDED_TEL.
                        if (response.getString("content").equals("1")) {
                            callback.onFinished(Constants.User.NO_BIND_TEL, null);
                        } else {
                            callback.onFinished(Constants.User.BINDED_TEL, null);
                        }
                    } else {
                        // Any other ret reports INTERNAL_ERROR rather than a phone-specific code.
                        // A missing ret or content throws JSONException and ends the same way.
                        callback.onFinished(Constants.INTERNAL_ERROR, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFinished(Constants.INTERNAL_ERROR, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                Log.e("checkBoundPhone, sdk server response: " + responseString);
                callback.onFinished(Constants.User.NET_WORK_REQUEST_FAIL, null);
            }
        });
    }

    /**
     * Parameter names shared by the request builders. SALT is the key under which SIGN_SALT
     * appears in signed text, and TYPE_BIND and TYPE_RESET are the values meant for TYPE.
     */
    public static class PARAMS {
        public static final String USER_NAME = "user_name";
        public static final String TIME = "time";
        public static final String SIGN = "sign";
        public static final String TEL_NUM = "tel_num";
        public static final String CODE = "code";
        public static final String NEW_PASSWORD = "new_password";
        public static final String CURRENT_PASSWORD = "cur_password";
        public static final String TYPE = "type";
        public static final String TYPE_BIND = "bind";
        public static final String TYPE_RESET = "reset";
        public static final String SALT = "jh_sign";
    }

    /**
     * Hashes twice: the MD5 of the password followed by its own MD5 digest, so "abc" becomes
     * md5("abc" + md5("abc")). Nothing in this file calls it.
     */
    public String generatePassword(String plainPassword) {
        return Cryptography.md5(plainPassword + Cryptography.md5(plainPassword));
    }
}
