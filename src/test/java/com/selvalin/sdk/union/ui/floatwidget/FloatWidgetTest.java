/*
 * Checks the floating widget. StandInServer.FLOAT_SETTINGS for app "100" holds the portal flags
 * that choose which rows show. Each row opens WebViewActivity with a URL built from the app id,
 * the stored user name and, for some rows, the device id. onPause, onResume and onDestroy hide,
 * show and remove the widget. A second part shows a widget on a new activity while the portal
 * turns it off, and expects it to stay invisible across pause and resume.
 */
package com.selvalin.sdk.union.ui.floatwidget;

import static com.selvalin.sdk.union.Game.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selvalin.sdk.union.Game;
import com.selvalin.sdk.union.SDKManager;
import com.selvalin.sdk.union.UnionSDK;
import com.selvalin.sdk.union.account.UserInfo;
import com.selvalin.sdk.union.account.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FloatWidgetTest {

    /**
     * Clicks a row and takes the next started intent. It checks that the intent targets
     * WebViewActivity and returns its PARAM_URL.
     */
    private static String openedUrl(View row) {
        row.performClick();
        Intent page = Game.nextStarted();
        assertEquals("com.selvalin.sdk.union.ui.webview.WebViewActivity", page.getComponent().getClassName());
        return page.getStringExtra("PARAM_URL");
    }

    @Test
    public void portalFlagsChooseTheRowsThatOpenPagesAndLifecycleHidesShowsRemoves() throws Exception {
        // The flags turn on the widget, account, gift and home_page, and turn off activity and
        // new_game.
        StandInServer.FLOAT_SETTINGS.put("100", new JSONObject("{\"float_widget\":true,\"account\":true,\"gift\":true,"
                + "\"activity\":false,\"home_page\":true,\"new_game\":false}"));
        Activity game = Game.start();
        UserInfo player = new UserInfo();
        player.setUserName("player07");
        UserManager.getInstance().storeUserInfo(game, player);
        UnionSDK.getInstance().onShowFloatWidget(game);
        assertNotNull(Game.floatWidget());
        View widget = Game.floatWidget();
        // The flags arrive asynchronously, so wait until the gift row becomes visible.
        waitFor(() -> row(widget, "gift").getVisibility() == View.VISIBLE);

        // Clicking the float button shows the content; the rows for false flags stay GONE.
        widget.findViewById(game.getResources().getIdentifier("jh_widget_image_btn_float", "id", game.getPackageName())).performClick();
        assertEquals(View.VISIBLE, row(widget, "").getVisibility());
        assertEquals(View.VISIBLE, row(widget, "account").getVisibility());
        assertEquals(View.VISIBLE, row(widget, "website").getVisibility());
        assertEquals(View.GONE, row(widget, "activity").getVisibility());
        assertEquals(View.GONE, row(widget, "new_game").getVisibility());

        String user = "appid=100&uid=player07";
        String uuid = "uuid=" + SDKManager.getInstance().getDeviceId();
        // The account and gift URLs add uuid; the website URL has only appid and uid.
        assertEquals("https://union-host.example/index/index?" + user + "&" + uuid, openedUrl(row(widget, "account")));
        assertEquals("https://forum-host.example/?" + user + "&" + uuid, openedUrl(row(widget, "gift")));
        assertEquals("https://forum-host.example/?" + user, openedUrl(row(widget, "website")));

        UnionSDK.getInstance().onPause(game);
        // Pause hides the widget as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, widget.getVisibility());
        UnionSDK.getInstance().onResume(game);
        assertEquals(View.VISIBLE, widget.getVisibility());
        // Destroy removes the widget, so Game.floatWidget returns null.
        UnionSDK.getInstance().onDestroy(game);
        assertNull(Game.floatWidget());

        // A later activity shows a new widget; the portal now turns it off, and resume keeps it hidden.
        StandInServer.FLOAT_SETTINGS.put("100", new JSONObject("{\"float_widget\":false}"));
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        UnionSDK.getInstance().onShowFloatWidget(next);
        View hidden = Game.floatWidget();
        assertNotNull(hidden);
        // The widget is added first, then hidden once the float_widget false setting arrives.
        waitFor(() -> hidden.getVisibility() == View.INVISIBLE);
        UnionSDK.getInstance().onPause(next);
        UnionSDK.getInstance().onResume(next);
        assertEquals(View.INVISIBLE, hidden.getVisibility());
    }

    /**
     * Builds the id from "jh_widget_content_layout", plus "_" and the name when one is given. For
     * example, "gift" gives jh_widget_content_layout_gift, while "" gives the content layout
     * itself.
     */
    private static View row(View widget, String name) {
        return widget.findViewById(widget.getResources().getIdentifier("jh_widget_content_layout" + (name.isEmpty() ? "" : "_" + name), "id", widget.getContext().getPackageName()));
    }
}
