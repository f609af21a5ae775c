/*
 * Walks the quit screen that invokeAction code 35 opens. Continue closes it without answering; the
 * gift and activity rows open forum pages; quit answers 27, removes the float widget and records
 * onExit for the game activity. The stored player name becomes the uid in the page URLs.
 */
package com.selvalin.sdk.union.ui;

import static com.selvalin.sdk.union.Game.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selvalin.sdk.datum.DatumInterface;
import com.selvalin.sdk.union.Game;
import com.selvalin.sdk.union.SDKManager;
import com.selvalin.sdk.union.UnionSDK;
import com.selvalin.sdk.union.account.UserInfo;
import com.selvalin.sdk.union.account.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QuitTest {

    @Test
    public void continueClosesQuitRemovesTheWidgetAnswers27AndRaisesExit() throws Exception {
        List<Integer> codes = new ArrayList<>();
        Activity game = Game.start();
        UserInfo player = new UserInfo();
        player.setUserName("player09");
        // Stores player09, whose name becomes uid=player09 in the forum URLs.
        UserManager.getInstance().storeUserInfo(game, player);
        UnionSDK.getInstance().onShowFloatWidget(game);
        assertNotNull(Game.floatWidget());

        // Action 35 starts the container that Game.openContainer then brings up as the quit
        // screen.
        UnionSDK.getInstance().invokeAction(game, 35, null, (retCode, data) -> codes.add(retCode));
        ActivityController<ActivityContainer> quit = Game.openContainer();
        view(quit.get(), "jh_quit_btn_continue").performClick();
        assertTrue(quit.get().isFinishing());
        // Continue finishes the screen without any answer.
        assertTrue(codes.isEmpty());
        Game.close(quit);

        UnionSDK.getInstance().invokeAction(game, 35, null, (retCode, data) -> codes.add(retCode));
        quit = Game.openContainer();
        // The gift URL adds uuid with the device id; the activity URL does not.
        String user = "appid=100&uid=player09";
        view(quit.get(), "jh_quit_layout_gift").performClick();
        assertEquals("https://forum-host.example/?" + user + "&uuid=" + SDKManager.getInstance().getDeviceId(),
                Game.nextStarted().getStringExtra("PARAM_URL"));
        view(quit.get(), "jh_quit_layout_activity").performClick();
        assertEquals("https://forum-host.example/?" + user, Game.nextStarted().getStringExtra("PARAM_URL"));

        view(quit.get(), "jh_quit_btn_quit").performClick();
        assertEquals(List.of(27), codes);
        assertTrue(quit.get().isFinishing());
        assertNull(Game.floatWidget());
        // The last statistics call must be onExit with this same game activity.
        Object[] exit = DatumInterface.CALLS.get(DatumInterface.CALLS.size() - 1);
        assertEquals("onExit", exit[0]);
        assertSame(game, exit[1]);
        Game.close(quit);
    }
}
