/*
 * Receives a page's load progress, which WebViewActivity shows as 0 to 100.
 */
package com.selvalin.sdk.union.ui.iapi;

public interface IPageLoader {
    void onProgressChanged(int newProgress);
}
