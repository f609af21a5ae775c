/*
 * Tests quick sign-up from the login screen. The form comes filled with a generated name and
 * password, the protocol page can be opened and left, an agreement checkbox must be ticked, and a
 * name already taken is refused. FrameworkBack is installed as the Activity shadow, so
 * Activity.onBackPressed runs Android's own code. RegisterRecorder is attached to
 * StatisticsSubject and copies the user name of each register event into registered.
 */
package com.selvalin.sdk.union.ui;

import static com.selvalin.sdk.union.Game.view;
import static com.selvalin.sdk.union.Game.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selvalin.sdk.union.Game;
import com.selvalin.sdk.union.account.UserAction;
import com.selvalin.sdk.union.entity.GameInfo;
import com.selvalin.sdk.union.entity.PayInfo;
import com.selvalin.sdk.union.entity.UserInfo;
import com.selvalin.sdk.union.statistics.StatisticsObserver;
import com.selvalin.sdk.union.statistics.StatisticsSubject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameworkBack.class)
public class SignUpTest {
    /**
     * Callback codes, their data, and the names from register events, each in arrival order.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<JSONObject> answers = new ArrayList<>();
    private final List<String> registered = new ArrayList<>();

    private ActivityController<ActivityContainer> openLogin() throws Exception {
        return Game.openLogin((retCode, data) -> {
            codes.add(retCode);
            answers.add(data);
        });
    }

    /**
     * Returns the fragment now in the main frame, found by resource name; it is null while no
     * fragment has been added there.
     */
    private static Fragment shown(Activity screen) {
        return screen.getFragmentManager().findFragmentById(
                screen.getResources().getIdentifier("jh_container_layout_main_frame", "id", screen.getPackageName()));
    }

    @Test
    public void quickSignUpRegistersRaisesTheEventAndLogsIn() throws Exception {
        ActivityController<ActivityContainer> login = openLogin();
        ActivityContainer screen = login.get();
        // Attached before sign-up so the register event is seen.
        StatisticsSubject.getInstance(screen).attach(new RegisterRecorder());
        view(screen, "jh_login_btn_quick_sign_up").performClick();
        // The switch to the sign-up fragment happens through a transaction, so wait for it.
        waitFor(() -> shown(screen) instanceof SignUpFragment);

        String name = ((EditText) view(screen, "jh_sign_up_edit_text_user_name")).getText().toString();
        String password = ((EditText) view(screen, "jh_sign_up_edit_text_password")).getText().toString();
        // Both values are expected to be 6 to 32 letters or digits.
        assertTrue(name.matches("[0-9a-zA-Z]{6,32}") && password.matches("[0-9a-zA-Z]{6,32}"));

        // The protocol link swaps in ProtocolFragment; its back button returns to SignUpFragment.
        // The name read earlier is still the one registered afterwards.
        view(screen, "jh_sign_up_textview_game_protocol").performClick();
        screen.getFragmentManager().executePendingTransactions();
        assertTrue(shown(screen) instanceof ProtocolFragment);
        view(screen, "jh_protocol_btn_back").performClick();
        screen.getFragmentManager().executePendingTransactions();
        assertTrue(shown(screen) instanceof SignUpFragment);

        view(screen, "jh_sign_up_btn_ok").performClick();
        waitFor(() -> !codes.isEmpty());
        assertEquals(List.of(0), codes);
        assertEquals(name, answers.get(0).getString("user_name"));
        // The server stores the generatePassword hash of the generated password.
        assertEquals(UserAction.getInstance().generatePassword(password), StandInServer.ACCOUNTS.get(name));
        // Exactly one register event arrives, and it carries the new name.
        assertEquals(List.of(name), registered);
        assertTrue(screen.isFinishing());
        Game.close(login);
    }

    @Test
    public void okNeedsTheAgreementAndChecksThePasswordByThePasswordRule() throws Exception {
        ActivityController<ActivityContainer> login = openLogin();
        ActivityContainer screen = login.get();
        view(screen, "jh_login_btn_quick_sign_up").performClick();
        waitFor(() -> shown(screen) instanceof SignUpFragment);
        ((EditText) view(screen, "jh_sign_up_edit_text_user_name")).setText("agreed01");
        CheckBox agreement = view(screen, "jh_sign_up_checkbox_game_protocol");
        // With the agreement unchecked, OK gives no answer; the only code recorded comes from the
        // second press.
        agreement.setChecked(false);
        view(screen, "jh_sign_up_btn_ok").performClick();
        agreement.setChecked(true);
        ((EditText) view(screen, "jh_sign_up_edit_text_password")).setText("secret!1");
        view(screen, "jh_sign_up_btn_ok").performClick();
        waitFor(() -> !codes.isEmpty());
        assertEquals(List.of(0), codes);
        assertEquals(UserAction.getInstance().generatePassword("secret!1"), StandInServer.ACCOUNTS.get("agreed01"));
        Game.close(login);
    }

    @Test
    public void takenNameIsRefusedWithTheServersMessage() throws Exception {
        // taken01 is already registered; the sign-up answers 1, shows the server's message as a
        // toast and leaves the stored "x" unchanged.
        StandInServer.ACCOUNTS.put("taken01", "x");
        ActivityController<ActivityContainer> login = openLogin();
        ActivityContainer screen = login.get();
        view(screen, "jh_login_btn_quick_sign_up").performClick();
        waitFor(() -> shown(screen) instanceof SignUpFragment);
        ((EditText) view(screen, "jh_sign_up_edit_text_user_name")).setText("taken01");
        view(screen, "jh_sign_up_btn_ok").performClick();
        waitFor(() -> !codes.isEmpty());
        assertEquals(List.of(1), codes);
        assertEquals("用户名已被注册", ShadowToast.getTextOfLatestToast());
        assertEquals("x", StandInServer.ACCOUNTS.get("taken01"));
        Game.close(login);
    }

    /** Records the register events that StatisticsSubject hands its observers. */
    private class RegisterRecorder extends StatisticsObserver {
        @Override
        public void onUserRegister(UserInfo userInfo) {
            // Adds to the enclosing test's registered list; the other callbacks below are empty.
            registered.add(userInfo.getUserName());
        }

        @Override
        public void onInit(Context context) {
        }

        @Override
        public void onUserLogin(UserInfo userInfo) {
        }

        @Override
        public void onExit(UserInfo userInfo) {
        }

        @Override
        public void onPause(Context context) {
        }

        @Override
        public void onResume(Context context) {
        }

        @Override
        public void onMissionBegin(GameInfo gameInfo) {
        }

        @Override
        public void onMissionSuccess(GameInfo gameInfo) {
        }

        @Override
        public void onMissionFailed(GameInfo gameInfo) {
        }

        @Override
        public void onBuyItem(GameInfo gameInfo) {
        }

        @Override
        public void onStartPay(PayInfo payInfo) {
        }

        @Override
        public void onPaySuccess(PayInfo payInfo) {
        }
    }
}
