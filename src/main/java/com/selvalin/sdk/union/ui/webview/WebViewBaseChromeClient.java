/*
 * Forwards page load progress (0 to 100) to the page loader, which must be set before a page
 * starts loading because onProgressChanged calls it directly.
 */
package com.selvalin.sdk.union.ui.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.selvalin.sdk.union.ui.iapi.IPageLoader;

public class WebViewBaseChromeClient extends WebChromeClient {
    private IPageLoader pageLoader;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        pageLoader.onProgressChanged(newProgress);
    }

    public void setPageLoader(IPageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }
}
