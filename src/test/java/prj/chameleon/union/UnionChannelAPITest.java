/*
 * Runs one plug-in session under Robolectric against the local HTTPS server: init, login through
 * its screen, role upload, logout, a paid and a cancelled order, lifecycle calls and exit. The
 * test waits for and consumes each call's result code before the next call, so a missing or extra
 * callback fails it.
 */
package prj.chameleon.union;

import static com.selvalin.sdk.union.Game.view;
import static com.selvalin.sdk.union.Game.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.selvalin.sdk.datum.DatumInterface;
import com.selvalin.sdk.union.Game;
import com.selvalin.sdk.union.account.UserAction;
import com.selvalin.sdk.union.entity.UserInfo;
import com.selvalin.sdk.union.ui.ActivityContainer;
import com.selvalin.sdk.union.ui.webview.WebViewBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import prj.chameleon.channelapi.IDispatcherCb;
import standin.StandInServer;

/**
 * The README's example: the channel framework's part, driving UnionChannelAPI for a game against
 * the stand-ins and printing each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionChannelAPITest {
    /**
     * codes is emptied by last(), while answers only grows, so its final entry is the newest
     * callback data.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<JSONObject> answers = new ArrayList<>();

    private IDispatcherCb print(String call) {
        return (retCode, data) -> {
            System.out.println("UnionChannelAPI." + call + " -> " + retCode + " " + data);
            codes.add(retCode);
            answers.add(data);
        };
    }

    /**
     * Waits through Game.waitFor until a callback has reported, then removes and returns the
     * newest code.
     */
    private int last() throws InterruptedException {
        waitFor(() -> !codes.isEmpty());
        return codes.remove(codes.size() - 1);
    }

    private String order;

    /**
     * Poll condition: true only for a started intent whose PARAM_URL starts with the pay page
     * prefix; order is rewritten on each poll, so after the wait it holds that page's order
     * number.
     */
    private boolean payPage(Intent page) {
        String prefix = "https://pay.unionsdk.example/pay/page?order=";
        order = page == null ? null : page.getStringExtra("PARAM_URL").replace(prefix, "");
        return page != null && page.getStringExtra("PARAM_URL").startsWith(prefix);
    }

    @Test
    public void frameworkDrivesTheGameThroughThePlugIn() throws Exception {
        StandInServer.start();
        // Stored in the form generatePassword makes, which must equal what the login screen sends
        // for secret10, since /oauth/authorize compares the two as strings.
        StandInServer.ACCOUNTS.put("player10", UserAction.getInstance().generatePassword("secret10"));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnionChannelAPI api = new UnionChannelAPI();
        api.onCreate(game);

        api.init(game, false, print("init"));
        assertEquals(0, last());

        api.login(game, print("login"), null);
        ActivityController<ActivityContainer> login = Game.openContainer();
        ((EditText) view(login.get(), "jh_login_edit_text_user_name")).setText("player10");
        ((EditText) view(login.get(), "jh_login_edit_text_password")).setText("secret10");
        view(login.get(), "jh_login_btn_quick_login").performClick();
        // Success needs /oauth/authorize and then /login/token to accept; only the latter fills
        // TOKENS, checked below.
        assertEquals(0, last());
        assertEquals("player10", answers.get(answers.size() - 1).getString("uid"));
        String token = answers.get(answers.size() - 1).getString("token");
        assertEquals("player10", StandInServer.TOKENS.get(token));
        Game.close(login);
        waitFor(() -> Game.nextStarted() != null);

        api.uploadUserData(game, new JSONObject("{\"action\":1,\"serverID\":\"s1\",\"serverName\":\"one\","
                + "\"roleID\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"7\"}"));
        // roleLevel arrives as the string "7" and is read back as the int 7.
        assertEquals("hero", UserInfo.getInstance().getRoleName());
        assertEquals(7, UserInfo.getInstance().getRoleLevel());

        api.logout(game, print("logout"));
        assertEquals(24, last());

        // 60 units for 600; the order goes to /api/request/ and the pay page is opened on the
        // pay_url that answer returned, which carries the server's order number.
        api.buy(game, "trade-1", "r1", "hero", "s1", "gems", "gem60", "60 gems", 60, 600, "http://game.example/notify", print("buy"));
        waitFor(() -> payPage(Game.nextStarted()));
        WebViewBase.getJavaInterface().paySuccess();
        assertEquals(0, last());
        // The server keeps the order's fields as received, so the login token appears as
        // access_token.
        assertEquals(token, StandInServer.ORDERS.get(order).get("access_token"));
        assertEquals("10", StandInServer.ORDERS.get(order).get("exchange_rate"));
        api.charge(game, "trade-2", "r1", "hero", "s1", "gems", "60 gems", 10, 600, false, "http://game.example/notify", print("charge"));
        waitFor(() -> payPage(Game.nextStarted()));
        WebViewBase.getJavaInterface().payCancel();
        assertEquals(11, last());
        assertEquals("10", StandInServer.ORDERS.get(order).get("exchange_rate"));

        api.onPause(game);
        // Lifecycle calls are forwarded to DatumInterface, whose last recorded call names the
        // method.
        assertEquals("onPause", DatumInterface.CALLS.get(DatumInterface.CALLS.size() - 1)[0]);
        api.onResume(game, print("onResume"));
        assertEquals(0, last());
        assertEquals("onResume", DatumInterface.CALLS.get(DatumInterface.CALLS.size() - 1)[0]);
        api.onStop(game);
        // onStop and onActivityResult are only checked not to throw.
        api.onActivityResult(game, 1, Activity.RESULT_OK, null);

        api.exit(game, print("exit"));
        ActivityController<ActivityContainer> quit = Game.openContainer();
        // Quitting reports 25 with content 32, leaves no unconsumed code and removes the float
        // widget.
        view(quit.get(), "jh_quit_btn_quit").performClick();
        assertEquals(25, last());
        assertEquals(32, answers.get(answers.size() - 1).getInt("content"));
        assertTrue(codes.isEmpty());
        assertNull(Game.floatWidget());
        Game.close(quit);
        api.onDestroy(game);
    }
}
