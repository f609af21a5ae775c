/*
 * Passes each GET and POST to one static AsyncHttpClient made at class load. All SDK requests
 * therefore share its thread pool and connection settings, and the handler receives the answer
 * asynchronously.
 */
package com.selvalin.sdk.union.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The one AsyncHttpClient that the SDK's requests share.
 */
public class AsyncHttpClientInstance {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(url, params, handler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(url, params, handler);
    }
}
