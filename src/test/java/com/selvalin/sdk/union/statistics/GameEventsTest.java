/*
 * Checks that UnionSDK's role, charge, item, mission and lifecycle calls reach the statistics SDK,
 * which records each call as an array in DatumInterface.CALLS. It also checks that each
 * JunhaiObserver keeps its own configJson and maps gender codes to GamePlayer genders. The CALLS
 * list is shared and keeps calls from earlier steps, so each test notes its size first and
 * compares only the entries added after that, through callsSince.
 */
package com.selvalin.sdk.union.statistics;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.selvalin.sdk.datum.DatumInterface;
import com.selvalin.sdk.datum.GamePlayer;
import com.selvalin.sdk.union.Game;
import com.selvalin.sdk.union.UnionSDK;
import com.selvalin.sdk.union.entity.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameEventsTest {

    /**
     * Renders each call recorded from index from onward with Arrays.toString. For example,
     * {"missionBegin", "m1"} becomes "[missionBegin, m1]". If from equals the list's size, the
     * result is empty.
     */
    private static List<String> callsSince(int from) {
        List<String> calls = new ArrayList<>();
        for (Object[] call : DatumInterface.CALLS.subList(from, DatumInterface.CALLS.size())) {
            calls.add(Arrays.toString(call));
        }
        return calls;
    }

    @Test
    public void gameEventsReachTheStatisticsSdkWithTheirValues() throws Exception {
        Activity game = Game.start();
        UnionSDK sdk = UnionSDK.getInstance();
        // Marks where this test's calls begin.
        int from = DatumInterface.CALLS.size();
        sdk.initRoleInfo("u1", "r0", 1, "s0", 1, 18);
        sdk.initRoleInfo("u1", "r0", "rookie", 1, "s0", 0, 18);
        sdk.updateRoleInfo("r1", "hero", 3, "s1");
        // The role init and update calls record nothing, yet the updated role name is kept in
        // UserInfo.
        assertEquals(List.of(), callsSince(from));
        assertEquals("hero", UserInfo.getInstance().getRoleName());

        // Each of the following calls must add exactly one entry, in this order. enterServer adds
        // a setPlayer whose nested array holds the player fields.
        sdk.enterServer("u1", "r1", 5, "hero", "s1", 20);
        sdk.onChargeRequest("o1", "gem60", "gems", 2, 600, "alipay");
        // This overload gets no product or count, yet its record is expected to show gems and 2 in
        // those places.
        sdk.onChargeRequest("o2", "gem10", 100, "wxpay");
        sdk.onChargeRequest("o3", "gem30", 3, 300, "alipay");
        sdk.onChargeSuccess("o3");
        // Both onChargeSuccess overloads record only the order id.
        sdk.onChargeSuccess("o3", "gems", 3, 300, "alipay");
        sdk.onBuyItem("sword", 2, 9.5);
        sdk.missionBegin("m1");
        sdk.missionSuccess("m1");
        // missionSucceess, spelled as it stands, records the same missionSucceeded call as
        // missionSuccess.
        sdk.missionSucceess("m2");
        sdk.missionFail("m3");
        sdk.onPause(game);
        sdk.onResume(game);
        // The pause and resume records hold the game activity, so the expected text embeds its
        // toString.
        assertEquals(List.of(
                "[setPlayer, [u1, r1, 5, hero, s1, UNKNOWN, 20]]",
                "[onChargeRequest, o1, gem60, gems, 2, 600, alipay]",
                "[onChargeRequest, o2, gem10, gems, 2, 100, wxpay]",
                "[onChargeRequest, o3, gem30, gems, 3, 300, alipay]",
                "[onChargeSuccess, o3]",
                "[onChargeSuccess, o3]",
                "[onBuyItem, sword, 2, 9.5]",
                "[missionBegin, m1]",
                "[missionSucceeded, m1]",
                "[missionSucceeded, m2]",
                "[missionFail, m3]",
                "[onPause, " + game + "]",
                "[onResume, " + game + "]"), callsSince(from));
    }

    @Test
    public void eachObserverKeepsItsOwnConfig() throws Exception {
        JunhaiObserver junhai = new JunhaiObserver();
        junhai.initConfig(RuntimeEnvironment.getApplication(), "Junhai");
        // A second instance gets its own configJson; the first instance must still hold the value
        // initConfig loaded.
        new JunhaiObserver().configJson = new JSONObject("{\"statistics_id\":\"another-back-end\"}");
        assertEquals("sample-statistics-id", junhai.configJson.getString("statistics_id"));
    }

    @Test
    public void loginEventMapsGender() {
        UserInfo player = UserInfo.getInstance();
        JunhaiObserver observer = new JunhaiObserver();
        // Gender codes 0, 1 and 2 are expected to map to FEMALE, MALE and UNKNOWN.
        int[] genders = {0, 1, 2};
        GamePlayer.Gender[] expected = {GamePlayer.Gender.FEMALE, GamePlayer.Gender.MALE, GamePlayer.Gender.UNKNOWN};
        for (int i = 0; i < genders.length; i++) {
            player.setGender(genders[i]);
            observer.onUserLogin(player);
            // The last recorded call comes from the onUserLogin just made; its second element is
            // the GamePlayer.
            Object[] call = DatumInterface.CALLS.get(DatumInterface.CALLS.size() - 1);
            assertEquals(expected[i], ((GamePlayer) call[1]).gender);
        }
    }
}
