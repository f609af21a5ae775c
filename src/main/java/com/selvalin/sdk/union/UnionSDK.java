/*
 * Single entry point the game calls into. init runs once: it enables or disables logging from the
 * debug flag, forwards to SDKManager, obtains the StatisticsSubject and broadcasts INIT. Activity
 * lifecycle calls drive FloatDialogService and broadcast pause and resume only after init. Role,
 * pay and game-progress calls write into the shared UserInfo, PayInfo or GameInfo singleton, push
 * it to the statistics subject and, in most cases, broadcast a Status. All of these need init
 * first, because statisticsSubject is assigned there. invokeAction routes UI actions through
 * ActivityContainer and wraps some callbacks to add a login guard or exit statistics.
 */
package com.selvalin.sdk.union;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selvalin.sdk.union.common.Constants;
import com.selvalin.sdk.union.common.Log;
import com.selvalin.sdk.union.entity.GameInfo;
import com.selvalin.sdk.union.entity.PayInfo;
import com.selvalin.sdk.union.entity.UserInfo;
import com.selvalin.sdk.union.iapi.IAppStatus;
import com.selvalin.sdk.union.iapi.ICallback;
import com.selvalin.sdk.union.pay.PayManager;
import com.selvalin.sdk.union.statistics.StatisticsSubject;
import com.selvalin.sdk.union.statistics.StatisticsSubject.Status;
import com.selvalin.sdk.union.ui.ActionType;
import com.selvalin.sdk.union.ui.ActivityContainer;
import com.selvalin.sdk.union.ui.floatwidget.FloatDialogService;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * SDK实例对象
 */
public class UnionSDK implements IAppStatus {

    /**
     * Created at class load, so getInstance always returns this object.
     */
    private static final UnionSDK instance = new UnionSDK();

    /**
     * Tells whether the float view has been created; onShowFloatWidget sets it and
     * destroyFloatWidget clears it.
     */
    private static boolean isFloatWidgetShowed = false;
    private static Activity floatContext;
    private static Intent floatIntent;
    /**
     * First Activity passed to init; a non-null value is the "initialized" marker checked by init,
     * onPause and onResume.
     */
    private static Activity initContext;
    /**
     * Null until init; every event method below dereferences it.
     */
    private static StatisticsSubject statisticsSubject;

    public static UnionSDK getInstance() {
        return instance;
    }

    private UnionSDK() {
        // Logging starts off and stays off until init finds the debug flag enabled.
        Log.disableLog();
    }

    @Override
    public void init(final Activity context, ICallback callback) {
        // Repeated init calls only log; they neither re-run SDKManager.init nor broadcast INIT
        // again.
        if (initContext == null) {
            Log.d("UnionSDK init");
            initContext = context;
            // The log switch is set before SDKManager.init, so that method's own log lines follow
            // the debug setting.
            if(SDKManager.isDebugEnble(context)){
                Log.enableLog();
            }else{
                Log.disableLog();
            }
            // SDKManager.init calls the callback synchronously, before statisticsSubject is
            // assigned below, so the caller gets INIT_OK before the INIT broadcast.
            SDKManager.getInstance().init(context, callback);

            statisticsSubject = StatisticsSubject.getInstance(context);
            statisticsSubject.notifyAllObserver(Status.INIT);
        } else {
            Log.d("UnionSDK init， 忽略重复初始化");
        }
    }


    public Activity getInitContext() {
        return initContext;
    }


    @Override
    public void onPause(Activity context) {
        Log.d("UnionSDK onPause");
        // The float view is hidden even before init, while the statistics broadcast waits for
        // initContext.
        FloatDialogService.getInstance(context).hideFloatView();
        if(initContext!=null){
            statisticsSubject.notifyAllObserver(Status.ACTIVITY_PAUSE);
        }
    }

    @Override
    public void onResume(Activity context) {
        Log.d("UnionSDK onResume");
        FloatDialogService.getInstance(context).onResume();
        if(initContext!=null){
            statisticsSubject.notifyAllObserver(Status.ACTIVITY_RESUME);
        }

    }

    @Override
    public void onDestroy(Activity context) {
        Log.d("UnionSDK onDestroy");
        // Tears down the float view through floatContext, not through the Activity passed here.
        destroyFloatWidget();
    }

    @Override
    public void onStop(Activity context) {
        Log.d("UnionSDK onStop");
        FloatDialogService.getInstance(context).onStop();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only logs; the result is not forwarded anywhere.
        Log.d("UnionSDK onActivityResult");
    }

    public void onPay(Activity context, HashMap<String, Object> params, ICallback callback) {
        Log.d("UnionSDK onPay");
        // Payment is handled by PayManager, which receives the caller's callback as is.
        PayManager.getInstance().invokePay(context, params, callback);
    }

    public void onShowFloatWidget(final Activity context) {
        Log.i("onShowFloatWidget");
        // Only the first call creates the float view. Later calls are ignored until
        // destroyFloatWidget clears the flag.
        if (!isFloatWidgetShowed) {
            floatContext = context;
            isFloatWidgetShowed = true;
            // The float view is created only once; later calls are ignored until
            // destroyFloatWidget clears the flag.
            FloatDialogService.getInstance(floatContext).createFloatView();
        }
    }

    public void destroyFloatWidget() {
        FloatDialogService.getInstance(floatContext).onDestroy();
        // Clearing the flag lets the next onShowFloatWidget create the view again.
        isFloatWidgetShowed = false;
    }

    public void invokeAction(Activity context, final int actionType, Bundle actionParams, final ICallback callback) {
        switch (actionType) {
            case ActionType.LOGIN:
                Log.d("invoke Login");
                // While ActivityContainer reports the login UI as shown, a new LOGIN request is
                // dropped and its callback never fires.
                if (!ActivityContainer.isLoginUIShowed()) {
                    Log.d("invoke Login, show ui");
                    ActivityContainer.invokeAction(context, actionType, actionParams, new ICallback() {
                        @Override
                        public void onFinished(int retCode, JSONObject data) {
                            // The caller's callback must not be null, since it is invoked without
                            // a check.
                            callback.onFinished(retCode, data);
                        }
                    });
                    // The flag is set right after the UI is launched, so a second LOGIN made
                    // during the first is ignored.
                    ActivityContainer.setLoginUIStatus(true);
                } else {
                    Log.d("invoke Login, not show ui");
                }
                break;
            case ActionType.SIGN_UP:
                ActivityContainer.invokeAction(context, actionType, actionParams, new ICallback() {
                    @Override
                    public void onFinished(int retCode, JSONObject data) {
                        if(retCode == Constants.User.SIGN_UP_SUCCESS){
                            statisticsSubject.notifyAllObserver(Status.EXIT);
                        }
                        callback.onFinished(retCode, data);
                    }
                });
                break;
            case ActionType.QUIT:
                ActivityContainer.invokeAction(context, actionType, actionParams, new ICallback() {
                    @Override
                    public void onFinished(int retCode, JSONObject data) {
                        // On QUIT_GAME the EXIT status is broadcast before the game's callback
                        // runs, so observers record the exit first.
                        if(retCode == Constants.User.QUIT_GAME){
                            statisticsSubject.notifyAllObserver(Status.EXIT);
                        }
                        callback.onFinished(retCode, data);
                    }
                });
                break;
            default:
                // Other action types pass the caller's callback straight through, with no
                // statistics.
                ActivityContainer.invokeAction(context, actionType, actionParams, callback);
        }
    }

          /**
           * Fields the caller does not pass, such as roleName, keep whatever the shared UserInfo
           * singleton already holds; userName is set to uid, and nothing is broadcast.
           */
          public void initRoleInfo(String uid, String roleID, int roleLevel, String serverID, int gender, int age) {
        UserInfo userInfo = UserInfo.getInstance();
        userInfo.setUid(uid);
        userInfo.setRoleID(roleID);
        userInfo.setUserName(uid);
        userInfo.setRoleLevel(roleLevel);
        userInfo.setServerID(serverID);
        userInfo.setGender(gender);
        userInfo.setAge(age);

        statisticsSubject.updateUserInfo(userInfo);
          }

    /**
     * Same as the overload above, but it also stores roleName.
     */
    public void initRoleInfo(String uid, String roleID, String roleName, int roleLevel, String serverID, int gender, int age) {
        UserInfo userInfo = UserInfo.getInstance();
        userInfo.setUid(uid);
        userInfo.setRoleID(roleID);
        userInfo.setRoleName(roleName);
        userInfo.setUserName(uid);
        userInfo.setRoleLevel(roleLevel);
        userInfo.setServerID(serverID);
        userInfo.setGender(gender);
        userInfo.setAge(age);

        statisticsSubject.updateUserInfo(userInfo);
    }

    public void enterServer(String uid, String roleId, int roleLevel, String roleName, String serverId, int age) {
        UserInfo userInfo = UserInfo.getInstance();
        userInfo.setUid(uid);
        userInfo.setRoleID(roleId);
        userInfo.setRoleLevel(roleLevel);
        userInfo.setRoleName(roleName);
        userInfo.setServerID(serverId);
        userInfo.setAge(age);
        // Gender is always set to -1 here, whatever initRoleInfo stored earlier; userName is left
        // unchanged.
        userInfo.setGender(-1);

        statisticsSubject.updateUserInfo(userInfo);
        // The only role method that broadcasts: user info is pushed first, so observers of
        // USER_LOGIN see the new values.
        statisticsSubject.notifyAllObserver(Status.USER_LOGIN);
    }

    public void updateRoleInfo(String roleID, String roleName, int roleLevel, String serverID) {
        UserInfo userInfo = UserInfo.getInstance();
        userInfo.setRoleID(roleID);
        userInfo.setRoleName(roleName);
        // Unlike initRoleInfo, userName becomes the role name here; uid, gender and age keep their
        // earlier values.
        userInfo.setUserName(roleName);
        userInfo.setRoleLevel(roleLevel);
        userInfo.setServerID(serverID);

        statisticsSubject.updateUserInfo(userInfo);
    }

    @Deprecated
    public void onChargeRequest(String orderID, String productID, int amount, String payType) {
        // Deprecated overload: productName and count are not set, so they keep the values of any
        // earlier request on the shared PayInfo.
        PayInfo payInfo = PayInfo.getInstance();
        payInfo.setAmount(amount);
        payInfo.setPayType(payType);
        payInfo.setOrderID(orderID);
        payInfo.setProductID(productID);

        statisticsSubject.updatePayInfo(payInfo);
        statisticsSubject.notifyAllObserver(Status.START_PAY);
    }

    @Deprecated
    public void onChargeRequest(String orderID, String productID, int count, int amount, String payType) {
        PayInfo payInfo = PayInfo.getInstance();
        payInfo.setAmount(amount);
        payInfo.setCount(count);
        payInfo.setPayType(payType);
        payInfo.setOrderID(orderID);
        payInfo.setProductID(productID);

        statisticsSubject.updatePayInfo(payInfo);
        statisticsSubject.notifyAllObserver(Status.START_PAY);
    }

    /**
     * 充值请求回调
     *
     * @param orderID     订单号
     * @param productID   商品ID
     * @param productName 商品名称
     * @param count       购买数量
     * @param amount      充值金额
     * @param payType     支付方式
     */
    public void onChargeRequest(String orderID, String productID, String productName, int count, int amount, String payType) {
        // Sets every PayInfo field, so no value is left over from an earlier order.
        PayInfo payInfo = PayInfo.getInstance();
        payInfo.setAmount(amount);
        payInfo.setCount(count);
        payInfo.setPayType(payType);
        payInfo.setOrderID(orderID);
        payInfo.setProductID(productID);
        payInfo.setProductName(productName);

        // Pay info is pushed before START_PAY is broadcast, so observers read this order's values.
        statisticsSubject.updatePayInfo(payInfo);
        statisticsSubject.notifyAllObserver(Status.START_PAY);
    }

    @Deprecated
    public void onChargeSuccess(String orderID, String productName, int count, int amount, String payType) {
        // All arguments are ignored; observers only see the PayInfo stored by the last
        // onChargeRequest.
        statisticsSubject.notifyAllObserver(Status.PAY_SUCCESS);
    }

    public void onChargeSuccess(String orderID) {
        // orderID is not used; like the overload above, only PAY_SUCCESS is broadcast.
        statisticsSubject.notifyAllObserver(Status.PAY_SUCCESS);
    }

    public void onBuyItem(String itemName, int count, double virtualCurrency) {
        GameInfo gameInfo = GameInfo.getInstance();
        gameInfo.setPropertyName(itemName);
        gameInfo.setPropertyCount(count);
        // Mission calls only replace the mission name, so these item fields stay in GameInfo until
        // the next purchase.
        gameInfo.setVirtualCurrency(virtualCurrency);
        statisticsSubject.updateGameInfo(gameInfo);
        statisticsSubject.notifyAllObserver(Status.BUY_ITEM);
    }

    public void missionBegin(String missionName) {
        GameInfo gameInfo = GameInfo.getInstance();
        gameInfo.setMissionName(missionName);
        statisticsSubject.updateGameInfo(gameInfo);
        statisticsSubject.notifyAllObserver(Status.MISSION_BEGIN);
    }

    @Deprecated
    public void missionSucceess(String missionName) {
        GameInfo gameInfo = GameInfo.getInstance();
        gameInfo.setMissionName(missionName);
        statisticsSubject.updateGameInfo(gameInfo);
        statisticsSubject.notifyAllObserver(Status.MISSION_SUCCESS);
    }

    public void missionSuccess(String missionName) {
        GameInfo gameInfo = GameInfo.getInstance();
        gameInfo.setMissionName(missionName);
        statisticsSubject.updateGameInfo(gameInfo);
        statisticsSubject.notifyAllObserver(Status.MISSION_SUCCESS);
    }

    public void missionFail(String missionName) {
        GameInfo gameInfo = GameInfo.getInstance();
        gameInfo.setMissionName(missionName);
        statisticsSubject.updateGameInfo(gameInfo);
        // Follows the same update-then-notify order as missionBegin, ending with MISSION_FAILED.
        statisticsSubject.notifyAllObserver(Status.MISSION_FAILED);
    }
}
