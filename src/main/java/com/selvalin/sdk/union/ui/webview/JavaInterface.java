/*
 * Bridges JavaScript calls to Java listeners. Each @JavascriptInterface method forwards to the
 * listener stored by its setter, and a call made while no listener is stored does nothing. Only
 * one listener of each kind is held, so setting another replaces the first.
 */
package com.selvalin.sdk.union.ui.webview;

import android.webkit.JavascriptInterface;

/**
 * Added to the web pages as "android": a page closes its view with android.quit() and reports a
 * pay result with android.paySuccess(), android.payFail() or android.payCancel().
 */
public class JavaInterface {
    /**
     * Both stay null until a setter runs, which is why every bridge method checks for null first.
     */
    private QuitInterface quitInterface;
    private WebPayInterface webPayInterface;

    public interface QuitInterface {
        void quit();
    }

    public interface WebPayInterface {
        void onPaySuccess();

        void onPayFail();

        void onPayCancel();
    }

    public void setQuitInterface(QuitInterface quitInterface) {
        this.quitInterface = quitInterface;
    }

    public void setWebPayInterface(WebPayInterface webPayInterface) {
        this.webPayInterface = webPayInterface;
    }

    @JavascriptInterface
    public void quit() {
        if (quitInterface != null) {
            quitInterface.quit();
        }
    }

    @JavascriptInterface
    public void paySuccess() {
        if (webPayInterface != null) {
            webPayInterface.onPaySuccess();
        }
    }

    @JavascriptInterface
    public void payFail() {
        if (webPayInterface != null) {
            webPayInterface.onPayFail();
        }
    }

    @JavascriptInterface
    public void payCancel() {
        if (webPayInterface != null) {
            webPayInterface.onPayCancel();
        }
    }
}
