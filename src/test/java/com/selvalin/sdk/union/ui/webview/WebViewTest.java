/*
 * Opens the web page activity for a stored user under Robolectric and checks, through the
 * WebView's shadow, the loaded address, the registered JavaScript interface, progress handling and
 * closing from page script.
 */
package com.selvalin.sdk.union.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.selvalin.sdk.union.Game;
import com.selvalin.sdk.union.SDKManager;
import com.selvalin.sdk.union.account.UserInfo;
import com.selvalin.sdk.union.account.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @Test
    public void pageShowsTheUrlWithTheInterfaceAndProgressAndMayClose() throws Exception {
        Activity game = Game.start();
        // The stored user name becomes the uid parameter of the address checked below.
        UserInfo player = new UserInfo();
        player.setUserName("player08");
        UserManager.getInstance().storeUserInfo(game, player);
        WebViewActivityManager.getInstance().startWebViewActivity(game, 65, null, (retCode, data) -> { });
        // Robolectric only records started intents, so the activity is built from the one the
        // request produced and taken through its lifecycle by setup().
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, Game.nextStarted()).setup().get();

        // The page layout holds the web view at index 0 and the progress bar at index 1; the casts
        // below depend on that order.
        ViewGroup content = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        WebViewBase webView = (WebViewBase) content.getChildAt(0);
        ProgressBar progress = (ProgressBar) content.getChildAt(1);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://union-host.example/index/index?appid=100&uid=player08&uuid=" + SDKManager.getInstance().getDeviceId(),
                shadow.getLastLoadedUrl());
        assertSame(WebViewBase.getJavaInterface(), shadow.getJavascriptInterface("android"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // A value under 100 is copied to the bar and keeps it visible; 100 hides it with GONE.
        shadow.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        WebViewBase.getJavaInterface().quit();
        assertTrue(page.isFinishing());
    }
}
