/*
 * Runs a payment in three steps. invokePay signs the game's order and POSTs it to
 * Constants.Pay.PAY_URL, and the pay URL in a success answer is opened in the web view activity.
 * The page then reports success, failure or cancel through the JavaScript interface, where a
 * PayResult turns each report into a callback code. A server refusal, an unparsable answer or a
 * network failure ends the flow early with PAY_FAIL or PAY_NET_WORK_ERROR.
 */
package com.selvalin.sdk.union.pay;

import android.app.Activity;

import com.selvalin.sdk.union.SDKManager;
import com.selvalin.sdk.union.common.Constants;
import com.selvalin.sdk.union.common.Log;
import com.selvalin.sdk.union.iapi.ICallback;
import com.selvalin.sdk.union.network.AsyncHttpClientInstance;
import com.selvalin.sdk.union.network.JsonResponseHandler;
import com.selvalin.sdk.union.ui.webview.JavaInterface;
import com.selvalin.sdk.union.ui.webview.WebViewActivityManager;
import com.selvalin.sdk.union.ui.webview.WebViewBase;
import com.selvalin.sdk.union.util.Cryptography;
import com.selvalin.sdk.union.util.HttpParam;
import com.selvalin.sdk.union.util.Time;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Sends the game's order to the pay server, opens the pay page it returns and answers the page's
 * result.
 */
public class PayManager {
    private static final PayManager instance = new PayManager();

    private PayManager() {
    }

    public static PayManager getInstance() {
        return instance;
    }

    /**
     * The order is the caller's params with the app id, channel and time, signed with the md5 of
     * their sorted JSON and the app key.
     */
    public void invokePay(final Activity activity, HashMap<String, Object> params, final ICallback callback) {
        // Copying the caller's map means the added app id, channel and time leave the game's map
        // unchanged. A caller key equal to one of these is overwritten.
        HashMap<String, Object> order = new HashMap<>(params);
        order.put(Constants.Sdk.APP_ID, SDKManager.getInstance().getAppId());
        order.put(Constants.Sdk.CHANNEL_ID, SDKManager.getInstance().getChannelId());
        order.put(Constants.HttpCommon.TIME_STAMP, Time.unixTime());
        // The sign is computed before SIGN is added, so it covers only the order fields.
        String sign = Cryptography.md5(HttpParam.map2JsonString(order) + SDKManager.getInstance().getAppKey());

        RequestParams requestParams = new RequestParams();
        for (Map.Entry<String, Object> entry : order.entrySet()) {
            // Each value is sent as its String.valueOf text, so a null value goes out as "null".
            requestParams.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        requestParams.put(Constants.HttpCommon.SIGN, sign);

        AsyncHttpClientInstance.post(Constants.Pay.PAY_URL, requestParams, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("invokePay, server response: " + response);
                try {
                    // A missing ret code reads as 0, so an answer without one counts as a refusal
                    // unless CODE_OK is 0.
                    if (response.optInt(Constants.Server.RET_CODE, 0) == Constants.Server.CODE_OK) {
                        // A missing content object or pay_url throws JSONException, which the
                        // catch below turns into PAY_FAIL with null data.
                        String payUrl = response.getJSONObject(Constants.Server.CONTENT).getString("pay_url");
                        // The PayResult is set on the JavaInterface from
                        // WebViewBase.getJavaInterface() before the page opens, so results
                        // reported by the page reach this order's callback. Setting it again
                        // replaces it.
                        WebViewBase.getJavaInterface().setWebPayInterface(new PayResult(callback));
                        WebViewActivityManager.getInstance().startWebViewActivity(activity, payUrl, callback);
                    } else {
                        JSONObject data = new JSONObject();
                        data.put(Constants.Pay.MSG, response.optString(Constants.Server.MSG));
                        callback.onFinished(Constants.Pay.PAY_FAIL, data);
                    }
                } catch (Exception e) {
                    Log.e("invokePay, parse server response exception: " + e.getMessage());
                    // Any exception in the block, including one from starting the web view
                    // activity, ends the payment with PAY_FAIL and null data.
                    callback.onFinished(Constants.Pay.PAY_FAIL, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("invokePay, request fail. statusCode=" + statusCode + ", response=" + responseString);
                // A failed request maps to PAY_NET_WORK_ERROR with null data; the status and body
                // are only logged.
                callback.onFinished(Constants.Pay.PAY_NET_WORK_ERROR, null);
            }
        });
    }

    /**
     * Forwards the page's three pay outcomes to the order's callback as PAY_SUCCESS, PAY_FAIL or
     * PAY_CANCEL, each with null data.
     */
    private static class PayResult implements JavaInterface.WebPayInterface {
        private final ICallback callback;

        PayResult(ICallback callback) {
            this.callback = callback;
        }

        @Override
        public void onPaySuccess() {
            callback.onFinished(Constants.Pay.PAY_SUCCESS, null);
        }

        @Override
        public void onPayFail() {
            callback.onFinished(Constants.Pay.PAY_FAIL, null);
        }

        @Override
        public void onPayCancel() {
            callback.onFinished(Constants.Pay.PAY_CANCEL, null);
        }
    }
}
