/*
 * A WebViewClient that stores a page-load listener through setPageLoader.
 */
package com.selvalin.sdk.union.ui.webview;

import android.webkit.WebViewClient;

import com.selvalin.sdk.union.ui.iapi.IPageLoader;

public class WebViewBaseClient extends WebViewClient {
    private IPageLoader pageLoader;

    public void setPageLoader(IPageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }
}
