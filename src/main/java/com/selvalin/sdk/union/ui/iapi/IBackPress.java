/*
 * Receives a back-button press forwarded by the screen that owns it.
 */
package com.selvalin.sdk.union.ui.iapi;

public interface IBackPress {
    void onBackPress();
}
