/*
 * Starts the SDK on an Activity and reports the outcome through a callback.
 */
package com.selvalin.sdk.union.iapi;

import android.app.Activity;

public interface IUnionSDK {
    void init(Activity context, ICallback callback);
}
