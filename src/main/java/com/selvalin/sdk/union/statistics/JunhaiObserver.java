/*
 * Forwards the SDK's statistics events to DatumInterface. onInit saves the context and initialises
 * the library. Login turns the user record into a GamePlayer. Payment, purchase and mission events
 * pass the matching fields straight through, and registration reports nothing. onExit casts the
 * context saved by onInit to Activity, so onInit must run first and must get an Activity. onPause
 * and onResume cast their own argument instead.
 */
package com.selvalin.sdk.union.statistics;

import android.app.Activity;
import android.content.Context;

import com.selvalin.sdk.datum.DatumInterface;
import com.selvalin.sdk.datum.GamePlayer;
import com.selvalin.sdk.union.entity.GameInfo;
import com.selvalin.sdk.union.entity.PayInfo;
import com.selvalin.sdk.union.entity.UserInfo;

public class JunhaiObserver extends StatisticsObserver {
    /**
     * Set only by onInit and read only by onExit. It stays null until onInit has run.
     */
    private Context context;

    @Override
    public void onInit(Context context) {
        this.context = context;
        DatumInterface.init(context);
    }

    @Override
    public void onUserRegister(UserInfo userInfo) {

    }

    @Override
    public void onUserLogin(UserInfo userInfo) {

        // The gender code is mapped here: 0 becomes FEMALE, 1 becomes MALE, and any other value,
        // such as 2 or -1, stays UNKNOWN.
        GamePlayer.Gender gender = GamePlayer.Gender.UNKNOWN;

        if (userInfo.getGender() == 0) {
            gender = GamePlayer.Gender.FEMALE;
        } else if (userInfo.getGender() == 1) {
            gender = GamePlayer.Gender.MALE;
        }

        // The constructor arguments are positional: uid, role ID, role level, role name, server
        // ID, gender, age.
        GamePlayer player = new GamePlayer(userInfo.getUid(),
                userInfo.getRoleID(),
                userInfo.getRoleLevel(),
                userInfo.getRoleName(),
                userInfo.getServerID(),
                gender, userInfo.getAge());

        DatumInterface.setPlayer(player);
    }

    @Override
    public void onExit(UserInfo userInfo) {
        DatumInterface.onExit((Activity) context);
    }

    @Override
    public void onStartPay(PayInfo payInfo) {
        // The charge request is keyed by the order ID. onPaySuccess later sends only that ID, so
        // both events must carry the same order ID to be matched.
        DatumInterface.onChargeRequest(payInfo.getOrderID(),
                payInfo.getProductID(),
                payInfo.getProductName(),
                payInfo.getCount(),
                payInfo.getAmount(),
                payInfo.getPayType());
    }

    @Override
    public void onPaySuccess(PayInfo payInfo) {
        DatumInterface.onChargeSuccess(payInfo.getOrderID());
    }

    @Override
    public void onPause(Context context) {
        // This throws ClassCastException if the context passed in is not an Activity. The same
        // holds in onResume.
        DatumInterface.onPause((Activity) context);
    }

    @Override
    public void onResume(Context context) {
        DatumInterface.onResume((Activity) context);
    }

    @Override
    public void onBuyItem(GameInfo gameInfo) {
        DatumInterface.onBuyItem(gameInfo.getPropertyName(),
                gameInfo.getPropertyCount(),
                gameInfo.getVirtualCurrency());
    }

    @Override
    public void onMissionBegin(GameInfo gameInfo) {
        DatumInterface.missionBegin(gameInfo.getMissionName());
    }

    @Override
    public void onMissionSuccess(GameInfo gameInfo) {
        DatumInterface.missionSucceeded(gameInfo.getMissionName());
    }

    @Override
    public void onMissionFailed(GameInfo gameInfo) {
        DatumInterface.missionFail(gameInfo.getMissionName());
    }
}
