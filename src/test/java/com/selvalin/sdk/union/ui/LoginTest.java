/*
 * Drives the login screen from Game.openLogin against StandInServer. It covers a typed login, a
 * wrong password, an empty name, a missing network, the keep-password checkbox, a stored account
 * and back. Each test seeds StandInServer.ACCOUNTS with a generatePassword hash, types and clicks
 * by resource name, waits for the callback and checks its code and data. Some tests also read what
 * UserManager stored. The codes seen are 0 for a login, 1 for a failure and 2 for back.
 */
package com.selvalin.sdk.union.ui;

import static com.selvalin.sdk.union.Game.view;
import static com.selvalin.sdk.union.Game.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selvalin.sdk.union.Game;
import com.selvalin.sdk.union.account.UserAction;
import com.selvalin.sdk.union.account.UserInfo;
import com.selvalin.sdk.union.account.UserManager;
import com.selvalin.sdk.union.ui.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Every callback code in arrival order; each test instance starts with an empty list.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<JSONObject> answers = new ArrayList<>();

    private ActivityController<ActivityContainer> openLogin() throws Exception {
        return Game.openLogin((retCode, data) -> {
            codes.add(retCode);
            answers.add(data);
        });
    }

    /**
     * Focuses the field found by resource name, then replaces its text.
     */
    private static void type(Activity screen, String field, String text) {
        EditText editText = view(screen, field);
        editText.requestFocus();
        editText.setText(text);
    }

    /**
     * The server keeps accounts as this hash of the plain password, and the stored-account checks
     * compare against it as well.
     */
    private static String hash(String password) {
        return UserAction.getInstance().generatePassword(password);
    }

    @Test
    public void typedLoginAnswersTheAccountAndOpensTheBindPhonePage() throws Exception {
        StandInServer.ACCOUNTS.put("player01", hash("secret01"));
        ActivityController<ActivityContainer> login = openLogin();
        ActivityContainer screen = login.get();
        type(screen, "jh_login_edit_text_user_name", "player01");
        type(screen, "jh_login_edit_text_password", "secret01");
        view(screen, "jh_login_btn_quick_login").performClick();
        // The login answer arrives asynchronously.
        waitFor(() -> !codes.isEmpty());

        assertEquals(List.of(0), codes);
        assertEquals("player01", answers.get(0).getString("user_name"));
        assertFalse(answers.get(0).getString("authorize_code").isEmpty());
        Bundle stored = UserManager.getInstance().getStoredUSerInfo(screen);
        // After a successful login with the password kept, the stored status is 16 and the hash is
        // kept; after a failed login, the status is 18 and no password is stored.
        assertEquals(16, stored.getInt("status"));
        assertEquals(hash("secret01"), stored.getString("password"));
        assertTrue(screen.isFinishing());
        // After a login, the SDK requests /index/floatSetting and then starts WebViewActivity on
        // the bindTel page with bind_type=1 and the user name.
        waitFor(() -> StandInServer.REQUESTS.contains("/index/floatSetting"));
        Intent[] bindPage = new Intent[1];
        waitFor(() -> (bindPage[0] = Game.nextStarted()) != null);
        assertEquals(WebViewActivity.class.getName(), bindPage[0].getComponent().getClassName());
        assertEquals("https://union-host.example/index/bindTel?bind_type=1&user_name=player01", bindPage[0].getStringExtra("PARAM_URL"));
        Game.close(login);
    }

    @Test
    public void wrongPasswordAnswersTheServersMessageAndEmptyNameSendsNothing() throws Exception {
        StandInServer.ACCOUNTS.put("player02", hash("secret02"));
        ActivityController<ActivityContainer> login = openLogin();
        ActivityContainer screen = login.get();
        int requests = StandInServer.REQUESTS.size();
        // An empty name is refused with a toast and no request, so the request list holds only the
        // later /oauth/authorize.
        view(screen, "jh_login_btn_quick_login").performClick();
        assertEquals("用户名是空滴~", ShadowToast.getTextOfLatestToast());
        type(screen, "jh_login_edit_text_user_name", "player02");
        type(screen, "jh_login_edit_text_password", "wrong02");
        view(screen, "jh_login_btn_quick_login").performClick();
        waitFor(() -> !codes.isEmpty());

        assertEquals(List.of(1), codes);
        assertEquals("用户名或密码错误", answers.get(0).getString("msg"));
        assertEquals(List.of("/oauth/authorize"), StandInServer.REQUESTS.subList(requests, StandInServer.REQUESTS.size()));
        Bundle stored = UserManager.getInstance().getStoredUSerInfo(screen);
        assertEquals(18, stored.getInt("status"));
        assertNull(stored.getString("password"));
        Game.close(login);
    }

    @Test
    public void passwordNotKeptIsAskedForNextTime() throws Exception {
        StandInServer.ACCOUNTS.put("player04", hash("secret04"));
        ActivityController<ActivityContainer> login = openLogin();
        ActivityContainer screen = login.get();
        type(screen, "jh_login_edit_text_user_name", "player04");
        type(screen, "jh_login_edit_text_password", "secret04");
        ((CheckBox) view(screen, "jh_login_checkbox_keep_pwd")).setChecked(false);
        view(screen, "jh_login_btn_quick_login").performClick();
        waitFor(() -> !codes.isEmpty());
        Game.close(login);
        // Takes the activity started after the login off nextStarted before the screen is
        // reopened.
        waitFor(() -> Game.nextStarted() != null);
        login = openLogin();
        assertEquals("player04", ((EditText) view(login.get(), "jh_login_edit_text_user_name")).getText().toString());
        assertEquals("", ((EditText) view(login.get(), "jh_login_edit_text_password")).getText().toString());
        login.get().finish();
        Game.close(login);
    }

    @Test
    public void loginWithoutNetworkAnswers1() throws Exception {
        ActivityController<ActivityContainer> login = openLogin();
        // The server is stopped after the screen opens, so the login request fails and answers 1.
        StandInServer.stop();
        type(login.get(), "jh_login_edit_text_user_name", "player06");
        type(login.get(), "jh_login_edit_text_password", "secret06");
        view(login.get(), "jh_login_btn_quick_login").performClick();
        waitFor(() -> !codes.isEmpty());
        assertEquals(List.of(1), codes);
        login.get().finish();
        Game.close(login);
    }

    @Test
    public void storedAccountLogsInWithoutTyping() throws Exception {
        StandInServer.ACCOUNTS.put("player03", hash("secret03"));
        // An account stored on the device fills in the name and shows the password as "@@@@@@".
        // Pressing login with no typing answers 0 for that account.
        UserInfo account = new UserInfo();
        account.setUserName("player03");
        account.setPassword(hash("secret03"));
        account.setStatus(16);
        Activity game = Game.start();
        UserManager.getInstance().storeUserInfo(game, account);
        ActivityController<ActivityContainer> login = openLogin();
        ActivityContainer screen = login.get();
        assertEquals("player03", ((EditText) view(screen, "jh_login_edit_text_user_name")).getText().toString());
        assertEquals("@@@@@@", ((EditText) view(screen, "jh_login_edit_text_password")).getText().toString());
        view(screen, "jh_login_btn_quick_login").performClick();
        waitFor(() -> !codes.isEmpty());
        assertEquals(List.of(0), codes);
        assertEquals("player03", answers.get(0).getString("user_name"));
        Game.close(login);
    }

    @Test
    public void backClosesTheScreenAndAnswers2() throws Exception {
        ActivityController<ActivityContainer> login = openLogin();
        // Back answers 2 at once, with no wait, and finishes the screen.
        login.get().onBackPressed();
        assertEquals(List.of(2), codes);
        assertTrue(login.get().isFinishing());
        Game.close(login);
    }
}
