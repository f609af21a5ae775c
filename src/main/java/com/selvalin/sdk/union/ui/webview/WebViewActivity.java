/*
 * Builds its layout in code: a WebViewBase inside a FrameLayout, with a horizontal ProgressBar
 * stacked over its top. It registers itself as page loader to drive the bar, hands finish to the
 * web view as the quit action, then loads the URL from the intent.
 */
package com.selvalin.sdk.union.ui.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.selvalin.sdk.union.common.Log;
import com.selvalin.sdk.union.ui.iapi.IPageLoader;

/**
 * Shows the page given in the extra "PARAM_URL" with a bar of its load progress; the page may
 * close it through the JavaScript interface.
 */
public class WebViewActivity extends Activity implements IPageLoader {
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        WebViewBase webView = new WebViewBase(this);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        layout.addView(webView);
        // Added after the web view, so FrameLayout draws it on top; the WRAP_CONTENT height keeps
        // it a thin strip.
        layout.addView(progressBar, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setContentView(layout);

        webView.setPageLoader(this);
        webView.setQuitInterface(this::finish);
        // A missing extra gives null, which is passed on to loadUrl as it is.
        String url = getIntent().getStringExtra("PARAM_URL");
        Log.i("WebViewActivity load url: " + url);
        webView.loadUrl(url);
    }

    @Override
    public void onProgressChanged(int newProgress) {
        progressBar.setProgress(newProgress);
        // The bar hides only at 100, which WebView reports when a load completes, and reappears
        // when a new load reports less.
        progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }
}
