package com.selvalin.sdk.union.network;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * A JsonHttpResponseHandler whose every failure reaches onFailure(int, Header[], String, Throwable).
 * The library reports a failure with no body (no network) or with a JSON body in another form.
 */
public class JsonResponseHandler extends JsonHttpResponseHandler {
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
    }
}
