/*
 * Drives UserAction against StandInServer and checks the code each call answers with. Each test
 * starts the game first. answer records codes and data in arrival order, and next() waits for one
 * more answer than already seen, then returns it, so the requests are awaited one at a time.
 */
package com.selvalin.sdk.union.account;

import static com.selvalin.sdk.union.Game.waitFor;
import static org.junit.Assert.assertEquals;

import com.selvalin.sdk.union.Game;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserActionTest {
    private final UserAction userAction = UserAction.getInstance();
    private final List<Integer> codes = new ArrayList<>();
    private final List<JSONObject> answers = new ArrayList<>();

    private void answer(int retCode, JSONObject data) {
        codes.add(retCode);
        answers.add(data);
    }

    private int next() throws InterruptedException {
        // Counting from the answers already recorded means each next() waits for exactly the
        // answer to the latest request.
        int count = codes.size() + 1;
        waitFor(() -> codes.size() >= count);
        return codes.get(count - 1);
    }

    @Test
    public void phoneCodesBindAndResetAnswerTheirCodes() throws Exception {
        Game.start();
        StandInServer.ACCOUNTS.put("player05", "hash05");

        userAction.checkBoundPhone("player05", this::answer);
        assertEquals(34, next());
        userAction.requestSMSCode("13900139000", UserAction.PARAMS.TYPE_BIND, this::answer);
        assertEquals(22, next());
        // The second answer, at index 1, carries the code the server issued for this number.
        String code = answers.get(1).getString("sms_code");
        assertEquals(StandInServer.CODES.get("13900139000"), code);
        // Picks a code that is sure to differ from the issued one, so the binding must fail with
        // 33.
        userAction.bindTel("player05", "13900139000", "000000".equals(code) ? "111111" : "000000", this::answer);
        assertEquals(33, next());
        userAction.bindTel("player05", "13900139000", code, this::answer);
        assertEquals(32, next());
        userAction.checkBoundPhone("player05", this::answer);
        assertEquals(35, next());

        userAction.requestSMSCode("13900139001", UserAction.PARAMS.TYPE_RESET, this::answer);
        assertEquals(22, next());
        code = answers.get(5).getString("sms_code");
        // Appending a digit makes the code wrong whatever its value, so validation answers 23.
        userAction.validateSMSCode("13900139001", code + "0", this::answer);
        assertEquals(23, next());
        userAction.validateSMSCode("13900139001", code, this::answer);
        assertEquals(24, next());
        userAction.resetPassword("13900139001", code, "hash06", this::answer);
        assertEquals(26, next());
        // A second reset with the same code answers 25 and leaves the password at hash06, so a
        // code works only once.
        userAction.resetPassword("13900139001", code, "hash07", this::answer);
        assertEquals(25, next());
        assertEquals("hash06", StandInServer.ACCOUNTS.get("13900139001"));

        // unionResetPassword checks the old hash: a wrong one answers 25, and the stored hash05
        // answers 26 and stores hash08.
        userAction.unionResetPassword("player05", "wrong", "hash08", this::answer);
        assertEquals(25, next());
        userAction.unionResetPassword("player05", "hash05", "hash08", this::answer);
        assertEquals(26, next());
        assertEquals("hash08", StandInServer.ACCOUNTS.get("player05"));
    }

    @Test
    public void boundPhoneCheckAnswersAServerRefusalAndANetworkFailure() throws Exception {
        Game.start();
        userAction.checkBoundPhone("nobody", this::answer);
        assertEquals(240, next());
        // With the server stopped, the same request cannot connect, and the code changes from the
        // server's refusal 240 to 170.
        StandInServer.stop();
        userAction.checkBoundPhone("nobody", this::answer);
        assertEquals(170, next());
    }
}
