/*
 * Exercises the forgotten-password screen opened from the login screen. It covers the SMS code
 * request with and without a network, the 11-digit phone check, and the reset that finally logs
 * the player in. Game.openLogin supplies the container activity, views are found by resource name,
 * and StandInServer supplies sent codes and records requests and stored accounts.
 */
package com.selvalin.sdk.union.ui;

import static com.selvalin.sdk.union.Game.view;
import static com.selvalin.sdk.union.Game.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.selvalin.sdk.union.Game;
import com.selvalin.sdk.union.account.UserAction;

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
public class ForgetPwdTest {

    @Test
    public void getCodeWithoutNetworkShowsTheToastAndFreesTheButton() throws Exception {
        ActivityController<ActivityContainer> login = Game.openLogin((retCode, data) -> { });
        ActivityContainer screen = login.get();
        // The link swaps fragments through a transaction; running the pending transactions makes
        // the forgot-password views findable at once.
        view(screen, "jh_login_text_view_forget_pwd").performClick();
        screen.getFragmentManager().executePendingTransactions();
        // With the server stopped, the code request must fail with a toast and leave the button
        // clickable, so another try is possible.
        StandInServer.stop();
        ((EditText) view(screen, "jh_forgetpwd_edit_text_tel")).setText("13800138001");
        view(screen, "jh_forgetpwd_btn_verify_code").performClick();
        waitFor(() -> "网络出错啦~".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view(screen, "jh_forgetpwd_btn_verify_code").isClickable());
        screen.finish();
        Game.close(login);
    }

    @Test
    public void smsCodeResetsThePasswordAndLogsIn() throws Exception {
        List<Integer> codes = new ArrayList<>();
        List<JSONObject> answers = new ArrayList<>();
        ActivityController<ActivityContainer> login = Game.openLogin((retCode, data) -> {
            codes.add(retCode);
            answers.add(data);
        });
        ActivityContainer screen = login.get();
        view(screen, "jh_login_text_view_forget_pwd").performClick();
        screen.getFragmentManager().executePendingTransactions();

        EditText tel = view(screen, "jh_forgetpwd_edit_text_tel");
        // Ten digits are refused on the client with a toast, and no request goes out.
        tel.setText("2380013800");
        // Requests from here on are compared below; only the one sendCode is expected.
        int requests = StandInServer.REQUESTS.size();
        view(screen, "jh_forgetpwd_btn_verify_code").performClick();
        assertEquals("手机号码是11位数字", ShadowToast.getTextOfLatestToast());

        tel.setText("13800138000");
        view(screen, "jh_forgetpwd_btn_verify_code").performClick();
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) view(screen, "jh_forgetpwd_edit_text_verify_code")).setText(StandInServer.CODES.get("13800138000"));
        // OK pressed with no new password sends nothing: after one second, sendCode is still the
        // only new request.
        view(screen, "jh_forgetpwd_btn_ok").performClick();
        Thread.sleep(1000);
        assertEquals(List.of("/user/sendCode"), StandInServer.REQUESTS.subList(requests, StandInServer.REQUESTS.size()));
        ((EditText) view(screen, "jh_forgetpwd_edit_text_new_password")).setText("newpass1");
        // With the password filled in, the reset answers 0 with the phone number as user_name, and
        // the server stores the generatePassword hash.
        view(screen, "jh_forgetpwd_btn_ok").performClick();
        waitFor(() -> !codes.isEmpty());

        assertEquals(List.of(0), codes);
        assertEquals("13800138000", answers.get(0).getString("user_name"));
        assertEquals(UserAction.getInstance().generatePassword("newpass1"), StandInServer.ACCOUNTS.get("13800138000"));
        Game.close(login);
    }
}
