/*
 * Activity that hosts the SDK's login, sign-up, forgot-password, protocol and quit screens as
 * fragments. invokeAction stores the caller's callback in a static field for the action type, then
 * starts this activity with the action code. onCreate reads the code and opens the login or quit
 * fragment. onFragmentChange passes the stored callback and extra Bundle to the fragment class's
 * static setters before swapping the fragment in. Fragments, callbacks and isLoginUIShowed are
 * static, so all instances share them and they outlive each one.
 */
package com.selvalin.sdk.union.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;

import com.selvalin.sdk.union.UnionSDK;
import com.selvalin.sdk.union.account.UserManager;
import com.selvalin.sdk.union.common.Constants;
import com.selvalin.sdk.union.common.Log;
import com.selvalin.sdk.union.iapi.ICallback;
import com.selvalin.sdk.union.ui.iapi.IBackPress;
import com.selvalin.sdk.union.ui.iapi.IFragmentChange;
import com.selvalin.sdk.union.ui.iapi.IShowFloatWidget;
import com.selvalin.sdk.union.ui.res.UI;

/**
 * 装载fragment的Activity
 */

public class ActivityContainer extends Activity implements IBackPress, IFragmentChange, IShowFloatWidget {


    /**
     * Login, forget-password and sign-up fragments are made once and reused by later instances.
     * Quit is rebuilt on every change.
     */
    private static Fragment loginFragment;
    private static QuitFragment quitFragment;
    private static ForgetPwdFragment forgetFragment;
    private static SignUpFragment signUpFragment;

    private static FragmentTransaction fragmentTransaction;
    private static FragmentManager fragmentManager;

    private static int autoLoginInterval = 10080;

    private static ICallback loginCallback;
    private static ICallback signUpCallback;
    private static ICallback forgetPwdCallback;
    private static ICallback quitCallback;
    private static ICallback payCallback;
    private static ICallback destroyCallback;
    private static ICallback buyCallback;
    private static final String ACTION_PARAMS = "ACTION_PARAMS";
    /**
     * While this is true, invokeAction ignores further LOGIN requests. Back, onBackPress,
     * onDestroy and setLoginUIStatus clear it.
     */
    private static boolean isLoginUIShowed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is looked up by name in the host app's resources at runtime. getIdentifier
        // returns 0 when the name is not found.
        setContentView(getResources().getIdentifier("jh_activity_container", "layout", getPackageName()));
        getWindow().setGravity(Gravity.CENTER);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Any code other than LOGIN or QUIT, including INVALID_TYPE, leaves the container
            // empty.
            int type = bundle.getInt(ActionType.TYPE, ActionType.INVALID_TYPE);
            switch (type) {
                case ActionType.LOGIN:
                    // 登录页
                    onFragmentChange(FragmentID.LOGIN_FRAGMENT, getLoginExtra());
                    isLoginUIShowed = true;
                    break;
                case ActionType.QUIT:
                    // 退出页
                    onFragmentChange(FragmentID.QUIT_FRAGMENT, null);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The stored user data becomes the login screen's extra.
     */
    private Bundle getLoginExtra() {
        return UserManager.getInstance().getStoredUSerInfo(this);
    }



    /**
     * The callback is saved before launching, so the fragment can pick it up in onFragmentChange.
     * A LOGIN request while the flag is set returns without launching and keeps the earlier
     * callback. Other codes, such as USER_CENTER, store no callback but still start the activity.
     */
    public static void invokeAction(Activity context, int actionType, Bundle params, ICallback callback) {

        switch (actionType) {
            case ActionType.LOGIN:
                if (!isLoginUIShowed) {
                    loginCallback = callback;
                }else{
                    return;
                }
                break;
            case ActionType.SIGN_UP:
                signUpCallback = callback;
                break;
            case ActionType.QUIT:
                quitCallback = callback;
                break;
            case ActionType.DESTROY:
                destroyCallback = callback;
                break;
            case ActionType.PAY:
                payCallback = callback;
                break;
            default:
                break;
        }
        Intent intent = new Intent();
        intent.setClass(context, ActivityContainer.class);
        intent.putExtra(ActionType.TYPE, actionType);
        // params is placed under ACTION_PARAMS, but onCreate reads only the TYPE extra.
        intent.putExtra(ACTION_PARAMS, params);
        context.startActivity(intent);
    }

    public static void setAutoLoginInterVal(int interVal) {
        autoLoginInterval = interVal;
        switch (autoLoginInterval) {
            default:
                break;
        }
    }

    /**
     * Fragment codes are FragmentID's: 16 login, 17 sign up, 18 forget password, 19 quit, 20
     * protocol. Any other code builds a transaction that is never committed.
     */
    @Override
    public void onFragmentChange(int toFragment, Bundle extra) {
        // Each call starts a new transaction and stores it in the static fields. A code not
        // handled below leaves that transaction uncommitted.
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (toFragment) {
            case FragmentID.LOGIN_FRAGMENT: // 登录
                Log.d("change to LoginFragment");
                if (loginFragment == null) {
                    loginFragment = new LoginFragment();
                }

                // The callback and extra go through static setters before commit, so the fragment
                // sees whatever was set most recently.
                LoginFragment.setCallback(loginCallback);
                LoginFragment.setExtra(extra);
                fragmentTransaction.replace(getResources().getIdentifier(UI.id.jh_container_layout_main_frame, "id", getPackageName()), loginFragment);
                // A null back-stack name still records the step, so back goes to the previous
                // fragment.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case FragmentID.SIGN_UP_FRAGMENT: // 注册
                Log.d("change to SignUpFragment");
                SignUpFragment.setCallback(signUpCallback);
                SignUpFragment.setExtra(extra);
                if (signUpFragment == null) {
                    signUpFragment = new SignUpFragment();
                }
                fragmentTransaction.replace(getResources().getIdentifier(UI.id.jh_container_layout_main_frame, "id", getPackageName()), signUpFragment);
                fragmentTransaction.addToBackStack("sign_up");
                fragmentTransaction.commit();
                break;
            case FragmentID.PROTOCOL_FRAGMENT: // 协议
                Log.d("change to ProtocolFragment");
                // A new ProtocolFragment is built every time and no reference to it is kept.
                fragmentTransaction.replace(getResources().getIdentifier(UI.id.jh_container_layout_main_frame, "id", getPackageName()), new ProtocolFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case FragmentID.FORGET_PWD_FRAGMENT: // 忘记密码
                Log.d("change to ForgetPwdFragment");
                ForgetPwdFragment.setExtra(extra);
                ForgetPwdFragment.setCallback(forgetPwdCallback);
                if (forgetFragment == null) {
                    forgetFragment = new ForgetPwdFragment();
                }
                fragmentTransaction.replace(getResources().getIdentifier(UI.id.jh_container_layout_main_frame, "id", getPackageName()), forgetFragment);
                fragmentTransaction.addToBackStack("forget");
                fragmentTransaction.commit();
                break;
            case FragmentID.QUIT_FRAGMENT: // 退出
                Log.d("change to QuitFragment");
                QuitFragment.setCallback(quitCallback);
                // A fresh QuitFragment each time means quitFragment always points at the one shown
                // now, which onBackPressed checks.
                quitFragment = new QuitFragment();
                fragmentTransaction.replace(getResources().getIdentifier(UI.id.jh_container_layout_main_frame, "id", getPackageName()), quitFragment);
                fragmentTransaction.addToBackStack("quit");
                fragmentTransaction.commit();
                break;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The bounds check is strict, so a touch on an edge counts as outside. With a width of
        // 600, x=600 or x=0 is consumed by returning true and never reaches super.
        int width = getWindow().getDecorView().getWidth();
        int height = getWindow().getDecorView().getHeight();
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (x > 0 && y > 0 && x < width && y < height) {
            return super.onTouchEvent(event);
        } else {
            return true;
        }

    }

    @Override
    public void onBackPressed() {
        Log.e("ActivityContainer onBackPressed.......................");
        // The flag is cleared on every back press, even one that only pops a fragment.
        isLoginUIShowed = false;
        Log.e("loginFragment != null && loginFragment.isVisible() = " + (loginFragment != null && loginFragment.isVisible()));
        Log.e("quitFragment != null && quitFragment.isVisible() = " + (quitFragment != null && quitFragment.isVisible()));
        // When login or quit is visible, back closes the whole container. Only the login screen
        // reports code 2 to the login callback. Any other fragment just pops the back stack.
        if ((loginFragment != null && loginFragment.isVisible())
                || (quitFragment != null && quitFragment.isVisible())) {
            Log.e("loginCallback != null = " + (loginCallback != null));
            if (loginCallback != null && loginFragment != null && loginFragment.isVisible()) {
                // 2: 登录界面被关闭
                loginCallback.onFinished(Constants.User.LOGIN_CANCEL, null);
            }

            finish();
        } else {
            // Activity's default first pops the fragment back stack and finishes only when it is
            // empty.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag here lets the next LOGIN request launch again after the activity is
        // gone.
        isLoginUIShowed = false;
    }

    @Override
    public void onBackPress() {
        isLoginUIShowed = false;
        onBackPressed();
    }

    public static ICallback getLoginCallback() {
        return loginCallback;
    }

    @Override
    public void onShowFloatWidget() {
        // Delegates to UnionSDK with this activity as the host.
        UnionSDK.getInstance().onShowFloatWidget(this);
    }

    public static boolean isLoginUIShowed() {
        return isLoginUIShowed;
    }

    public static void setLoginUIStatus(boolean isShowed) {
        isLoginUIShowed = isShowed;
    }

}
