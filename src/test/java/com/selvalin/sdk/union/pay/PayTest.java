/*
 * Drives UnionSDK.onPay under Robolectric and checks what reaches StandInServer and which return
 * codes reach the game's callback. The codes and answers lists collect every callback in order,
 * and pay takes their size before each call so it can wait for exactly the next answer. The first
 * test reads the order number from the pay page's URL, checks the posted fields and their md5
 * sign, then has the page report paid, failed and cancelled in turn. The second test expects 33
 * with the server's message for a zero amount, and 36 while the server is stopped.
 */
package com.selvalin.sdk.union.pay;

import static com.selvalin.sdk.union.Game.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.selvalin.sdk.union.Game;
import com.selvalin.sdk.union.UnionSDK;
import com.selvalin.sdk.union.ui.webview.JavaInterface;
import com.selvalin.sdk.union.ui.webview.WebViewBase;
import com.selvalin.sdk.union.util.Cryptography;
import com.selvalin.sdk.union.util.HttpParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Return codes from every onPay callback, in arrival order; JUnit makes a new instance for
     * each test, so the list starts empty in each one.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * The JSON data that came with each code, at the same index as in codes.
     */
    private final List<JSONObject> answers = new ArrayList<>();

    /** The params UnionChannelAPI.buy hands to UnionSDK.onPay. */
    private static HashMap<String, Object> order(String tradeNo, int totalFee) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cp_trade_no", tradeNo);
        params.put("server_id", "s1");
        params.put("app_role_id", "r1");
        params.put("app_role_name", "hero");
        // The key is present with a null value, which HashMap allows.
        params.put("access_token", null);
        // Passed as an int; the test later finds it at the server as the text "600".
        params.put("total_fee", totalFee);
        params.put("exchange_rate", 10);
        params.put("body", "60 gems");
        params.put("product_id", "gem60");
        params.put("product", "gems");
        params.put("notify_url", "http://game.example/notify");
        params.put("extra", tradeNo);
        return params;
    }

    private int pay(Activity game, HashMap<String, Object> params) throws InterruptedException {
        // count is the 1-based position of the answer this call will add. For example, with two
        // codes already recorded, count is 3, the wait ends when the third arrives, and
        // codes.get(2) is returned.
        int count = codes.size() + 1;
        UnionSDK.getInstance().onPay(game, params, (retCode, data) -> {
            codes.add(retCode);
            answers.add(data);
        });
        // onPay answers asynchronously, so block until its callback has run.
        waitFor(() -> codes.size() >= count);
        return codes.get(count - 1);
    }

    @Test
    public void orderOpensThePayPageWhichAnswersPaidFailedOrCancelled() throws Exception {
        Activity game = Game.start();
        for (int i = 0; i < 3; i++) {
            // Same counting as in pay; after the page reports its outcome, codes must have grown
            // by exactly one.
            int count = codes.size() + 1;
            UnionSDK.getInstance().onPay(game, order("trade-" + i, 600), (retCode, data) -> codes.add(retCode));
            Intent[] page = new Intent[1];
            // nextStarted gives null until the pay page's intent has been started; the assignment
            // inside the lambda keeps the intent it found.
            waitFor(() -> (page[0] = Game.nextStarted()) != null);
            // Removing the page URL prefix leaves the order number under which
            // StandInServer.ORDERS keeps the posted fields.
            String orderNo = page[0].getStringExtra("PARAM_URL").replace("https://pay.unionsdk.example/pay/page?order=", "");
            Map<String, String> received = StandInServer.ORDERS.get(orderNo);
            assertEquals("trade-" + i, received.get("cp_trade_no"));
            assertEquals("600", received.get("total_fee"));
            assertEquals("gem60", received.get("product_id"));
            assertEquals("100", received.get("jh_app_id"));
            assertEquals("sample-channel", received.get("jh_channel"));
            // The sign covers every other field: copy the fields, drop sign, serialize with
            // map2JsonString, append "sample-app-key" and take the md5.
            HashMap<String, Object> signed = new HashMap<>(received);
            signed.remove("sign");
            assertEquals(Cryptography.md5(HttpParam.map2JsonString(signed) + "sample-app-key"), received.get("sign"));

            // The bridge that the pay page calls; i picks the outcome, so the three rounds report
            // paid, failed and cancelled.
            JavaInterface pageInterface = WebViewBase.getJavaInterface();
            if (i == 0) {
                pageInterface.paySuccess();
            } else if (i == 1) {
                pageInterface.payFail();
            } else {
                pageInterface.payCancel();
            }
            assertEquals(count, codes.size());
        }
        // Paid answers 32, failed answers 33 and cancelled answers 34.
        assertEquals(List.of(32, 33, 34), codes);
    }

    @Test
    public void refusedOrderAnswers33WithTheMessageAndNoServerAnswers36() throws Exception {
        Activity game = Game.start();
        // The server refuses a total_fee of 0; the refusal answers 33 and carries the server's
        // msg.
        assertEquals(33, pay(game, order("trade-9", 0)));
        assertEquals("订单金额无效", answers.get(0).getString("msg"));
        StandInServer.stop();
        // The finally block restarts the server even when the assertion fails, so the stopped
        // state does not carry into later tests.
        try {
            assertEquals(36, pay(game, order("trade-10", 600)));
        } finally {
            StandInServer.start();
        }
    }
}
