/*
 * Signals that the float widget should be shown.
 */
package com.selvalin.sdk.union.ui.iapi;

public interface IShowFloatWidget {
    void onShowFloatWidget();
}
