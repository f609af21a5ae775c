/*
 * Login screen for the union account flow: it fills the form from the stored account, checks the
 * input, sends the login through UserAction and records the result through UserManager.
 * onCreateView binds the views and attaches listeners in initListener. setAutoLoginInfo then fills
 * in the stored name and, for an account stored as logged in, a placeholder password. Focus
 * listeners and text watchers set the shared isEditTextModified flag. validateInput and login read
 * that flag to decide between the stored hashed password and a hash of the typed text. Login,
 * forgot-password and quick sign-up end either in a fragment switch through fragmentChange or in a
 * report to the shared BaseFragment callback.
 */
package com.selvalin.sdk.union.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvalin.sdk.union.account.UserAction;
import com.selvalin.sdk.union.account.UserInfo;
import com.selvalin.sdk.union.account.UserManager;
import com.selvalin.sdk.union.common.Constants;
import com.selvalin.sdk.union.common.Log;
import com.selvalin.sdk.union.iapi.ICallback;
import com.selvalin.sdk.union.ui.res.UI;
import com.selvalin.sdk.union.ui.webview.WebViewActivityManager;
import com.selvalin.sdk.union.util.Validator;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Shown in the password box in place of a real password; while the box is untouched and a
     * stored password exists, login sends the stored password and never hashes this text.
     */
    private static final String PASSWORD_PLACE_HOLDER = "@@@@@@";
    private String userName; //文本框输入的用户名
    private String userNameStored; //本地SP存储的用户
    private String passwordStored; //本地SP存储的密码
    /**
     * Value actually sent to the server: either the stored password or the hash of the typed text,
     * as chosen in login.
     */
    private String md5Password; //用户登录了的时候需要加密密码

    // 是否用户名输入框获得焦点
    boolean isUserNameFocus = false;
    // 是否密码输入框获得焦点
    boolean isPasswordFocus = false;

    //是否记住密码
    private static boolean keepPwd = true;
    //用于判断是否修改了文本框的内容，当登录后为了防止文本框中明文密码被截取，使用@@@@@@作为占位符填充密码框
    private static boolean isEditTextModified = false;
    //用于保存状态信息
    private static int status = Constants.User.STATUS_UNKNOWN;
    //用于标记是否自动登录，true-自动登录 false-不自动登录
    private static boolean isAutoLogin = true;

    //文本框
    private EditText etxUserName;
    /**
     * Each onCreateView rebinds these view fields to its newest view. Listeners and callbacks
     * then act on whichever view was bound last.
     */
    private EditText etxPassword;
    //记住密码checkBox
    private CheckBox cbxKeepPwd;
    //文本连接按钮
    private TextView txvKeepPwd;
    private TextView txvForgetPwd;
    //登录，快速注册
    private Button btnQuickLogin;
    private Button btnQuickSignUp;

    /**
     * Marks the login UI as shown in ActivityContainer as soon as the fragment attaches, before
     * any view exists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ActivityContainer.setLoginUIStatus(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("onCreateView, " + getClass().getSimpleName());
        Log.i("savedInstanceState: " + savedInstanceState);
        // Reloads the shared callback from ActivityContainer each time the view is built, so later
        // success and failure reports go to the current login caller.
        callback = ActivityContainer.getLoginCallback();
        // The layout and ids are looked up by name in the host package at run time; an unknown
        // name gives id 0, and findViewById then returns null.
        View view = inflater.inflate(getResources().getIdentifier("jh_fragment_login", "layout", packageName), container, false);
        etxUserName = view.findViewById(getResources().getIdentifier(UI.id.jh_login_edit_text_user_name, "id", packageName));
        etxPassword = view.findViewById(getResources().getIdentifier(UI.id.jh_login_edit_text_password, "id", packageName));
        cbxKeepPwd = view.findViewById(getResources().getIdentifier(UI.id.jh_login_checkbox_keep_pwd, "id", packageName));
        txvKeepPwd = view.findViewById(getResources().getIdentifier(UI.id.jh_login_text_view_keep_pwd, "id", packageName));
        txvForgetPwd = view.findViewById(getResources().getIdentifier(UI.id.jh_login_text_view_forget_pwd, "id", packageName));
        btnQuickLogin = view.findViewById(getResources().getIdentifier(UI.id.jh_login_btn_quick_login, "id", packageName));
        btnQuickSignUp = view.findViewById(getResources().getIdentifier(UI.id.jh_login_btn_quick_sign_up, "id", packageName));

        // Listeners are attached before the stored account is filled in, so the watchers see the
        // prefill; both focus flags are still false then, so the prefill is not counted as an
        // edit.
        initListener();

        cbxKeepPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // keepPwd is a static copy of the checkbox state, while login reads the checkbox
                // itself.
                keepPwd = isChecked;
            }
        });

        etxPassword.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard takes the same validate-then-login path as the
                // login button; returning false lets the default editor action run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.i("actionDone click");
                    if (LoginFragment.this.validateInput()) {
                        login();
                    }
                }
                return false;
            }
        });

        //默认保持登录状态
        isAutoLogin = true;
        // The stored account bundle is read again on every view creation; null means there is no
        // previous account.
        Bundle bundle = UserManager.getInstance().getStoredUSerInfo(activity);
        setAutoLoginInfo(bundle);
        // Reset after the prefill, so the stored name and the placeholder count as unedited and a
        // logged-in account can log in without retyping.
        isEditTextModified = false;

        return view;
    }

    /**
     * Decides auto-login from the stored status: only STATUS_LOGINED shows the placeholder and
     * sets isAutoLogin. Any other status, including the STATUS_LOGOUT default when the key is
     * missing, empties the password box. Example: after a failed login the status is stored as
     * STATUS_UNKNOWN, so the next screen shows the name with an empty password.
     */
    private void setAutoLoginInfo(Bundle bundle) {
        if (bundle != null) {
            // 存在历史账号
            userNameStored = bundle.getString("user_name");
            passwordStored = bundle.getString("password");
            status = bundle.getInt("status", Constants.User.STATUS_LOGOUT);
            // append adds to the existing text; on a freshly inflated view the box starts empty.
            etxUserName.append(userNameStored);

            if (status != Constants.User.STATUS_LOGINED) {
                Log.i("setAutoLoginInfo, status is not login ");
                etxPassword.getText().clear();
                isAutoLogin = false;
            } else {
                // 自动填充密码
                isAutoLogin = true;
                etxPassword.append(PASSWORD_PLACE_HOLDER);
            }

        } else {
            // 没有历史账号
            isAutoLogin = false;
        }
    }

    /**
     * Taps on the two text links and the two buttons all go to onClick. The watchers set
     * isEditTextModified only while their own field has focus, so text set by code is ignored.
     */
    private void initListener() {
        txvKeepPwd.setOnClickListener(this);
        txvForgetPwd.setOnClickListener(this);

        btnQuickLogin.setOnClickListener(this);
        btnQuickSignUp.setOnClickListener(this);

        etxUserName.addTextChangedListener(new TextWatcher() {
                                               @Override
                                               public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                               }

                                               @Override
                                               public void onTextChanged(CharSequence s, int start, int before, int count) {

                                               }

                                               @Override
                                               public void afterTextChanged(Editable editable) {
                                                   // Any change typed into the focused name box marks
                                                   // the form as edited, which makes login hash the
                                                   // typed password instead of reusing the stored one.
                                                   if (isUserNameFocus) {
                                                       isEditTextModified = true;
                                                   }
                                                   Log.i("isUserNameFocus: "+isUserNameFocus);

                                               }
                                           }
        );

        etxPassword.addTextChangedListener(new TextWatcher() {

                                               @Override
                                               public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                               }

                                               @Override
                                               public void onTextChanged(CharSequence s, int start, int before, int count) {

                                               }

                                               @Override
                                               public void afterTextChanged(Editable s) {
                                                   //如果填入的是密码，则是被编辑过；但是在保存为历史用户的时候填入了一个占位符，则是未编辑过。
                                                   if (isPasswordFocus) {
                                                       isEditTextModified = true;
                                                   }
                                               }
                                           }
        );
        // These focus listeners keep isPasswordFocus and isUserNameFocus current for the watchers
        // above.
        etxPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isPasswordFocus = hasFocus;
                Log.i("isPasswordFocus: "+isPasswordFocus);
            }
        });
        etxUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isUserNameFocus = hasFocus;
                Log.i("isUserNameFocus: "+isUserNameFocus);
            }
        });

    }

    private boolean isKeepPassword() {
        return cbxKeepPwd.isChecked();
    }

    @Override
    public void onClick(View v) {
        // Picks the action by comparing the tapped view's id with the ids of the bound views.
        int id = v.getId();
        if (id == etxUserName.getId()) {
            // 用户名输入框点击不做处理
        } else if (id == etxPassword.getId()) {
            Log.d("keep password checkbox click");
        } else if (id == txvKeepPwd.getId()) {
            // Tapping the label toggles the checkbox, which also fires its change listener and
            // updates keepPwd.
            cbxKeepPwd.setChecked(!cbxKeepPwd.isChecked());
        } else if (id == txvForgetPwd.getId()) {
            Log.d("forget password click");
            // Switches to the forgot-password fragment with no arguments.
            fragmentChange.onFragmentChange(FragmentID.FORGET_PWD_FRAGMENT, null);
        } else if (id == btnQuickLogin.getId()) {
            Log.d("btnQuickLogin click");
            if (validateInput()) {
                login();
            }
        } else if (id == btnQuickSignUp.getId()) {
            Log.d("btnQuickSignUp click");
            getQuickSignUpInfo();
        }
    }

    /**
     * 检测登录输入合法性
     * 三种情况 ：1.历史用户登录 2.非历史用户但名称不为空，验证输入的合法性 3.正常输入验证合法性
     *
     * @return boolean
     */
    private boolean validateInput() {
        boolean flag = false;
        Log.i("validateInput");
        Log.i("isAutoLogin: " + isAutoLogin);
        Log.i("isEditTextModified: " + isEditTextModified);
        Log.i("isAutoLogin && !isEditTextModified: " + (isAutoLogin && !isEditTextModified));
        // Returns true without reading the boxes when auto-login is on and nothing was edited.
        // Otherwise emptiness is checked first, and Validator rules apply only to edited input.
        // Each failure shows one toast and returns false.
        if (isAutoLogin && !isEditTextModified) {
            Log.i("isAutoLogin && !isEditTextModified: " + (isAutoLogin && !isEditTextModified));
            flag = true;
            isAutoLogin = true;
        } else {
            String loginname = etxUserName.getText().toString();
            String password = etxPassword.getText().toString();
            if (loginname == null || loginname.trim().isEmpty()) {
                Toast.makeText(activity, "用户名是空滴~", Toast.LENGTH_SHORT).show();
            } else if (password == null || password.trim().isEmpty()) {
                Toast.makeText(activity, "密码还木有填~", Toast.LENGTH_SHORT).show();
            } else if (!isEditTextModified) {
                flag = true;
            } else if (!Validator.validateUserName(loginname)) {
                Toast.makeText(activity, "用户名有误~", Toast.LENGTH_SHORT).show();
            } else if (!Validator.validatePassword(password)) {
                Toast.makeText(activity, "密码有误或包含非法字符~", Toast.LENGTH_SHORT).show();
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 获取快速注册信息
     */
    private void getQuickSignUpInfo() {
        // This indeterminate, non-cancelable dialog blocks the screen until the callback dismisses
        // it.
        final ProgressDialog dialog = ProgressDialog.show(activity, null, "努力加载中，请稍候……", true, false);
        UserAction.getInstance().getQuickSignUpInfo(new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject json) {
                dialog.dismiss();
                Log.i("retCode=" + retCode);
                if (retCode == Constants.User.SIGN_UP_SUCCESS) {
                    Log.i("get sign up user name, password success");
                    Bundle bundle = new Bundle();
                    // The server-generated name and password are passed to the sign-up fragment
                    // under the keys user_name and password.
                    bundle.putString("user_name", json.optString("user_name"));
                    bundle.putString("password", json.optString("password"));
                    fragmentChange.onFragmentChange(FragmentID.SIGN_UP_FRAGMENT, bundle);
                } else {
                    Log.i("get sign up user name, password fail");
                    String msg = "~注册异常~";
                    if (json != null) {
                        // Uses the server's msg when a JSON body exists, otherwise the default
                        // text; the retCode and json are then passed on to the shared callback.
                        msg = json.optString("msg", "~注册异常~");
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    BaseFragment.callback.onFinished(retCode, json);
                }
            }
        });
    }

    /**
     * 登录账号
     */
    private void login() {
        Log.i("cbxKeepPwd.isChecked(): " + cbxKeepPwd.isChecked());

        userName = etxUserName.getText().toString().trim();
        // Starts from the stored hash and rehashes only when nothing is stored or the form was
        // edited. Example: for a stored logged-in account with the form untouched,
        // isEditTextModified is false and passwordStored is non-empty, so passwordStored is sent
        // as is. After the user types a new password, generatePassword runs on the trimmed text.
        md5Password = passwordStored;

        if (passwordStored == null || passwordStored.isEmpty() || passwordStored.trim().isEmpty() || isEditTextModified) {
            md5Password = UserAction.getInstance().generatePassword(etxPassword.getText().toString().trim());
        }

        // The button is made unclickable before the request. It becomes clickable again on the
        // server reply or at the end of the five-second timer, whichever comes first.
        disableLoginButton();
        final ProgressDialog dialog = ProgressDialog.show(activity, null, "努力加载中，请稍候……", true, false);

        /**
         * 本地验证通过后，需要向服务器发送数据
         */
        UserAction.getInstance().login(userName, md5Password, new ICallback() {
            public void onFinished(int retCode, JSONObject json) {
                btnQuickLogin.setClickable(true);
                dialog.dismiss();
                if (retCode == Constants.User.LOGIN_SUCCESS) {
                    Log.d("login success");
                    Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();

                    UserInfo userInfo = new UserInfo();
                    userInfo.setUserName(userName);

                    // 点击登录按钮，才能决定是否保存密码
                    if (cbxKeepPwd.isChecked()) {
                        userInfo.setPassword(md5Password);
                    } else {
                        // With the box unchecked, the stored password is removed, so a password
                        // kept from an earlier login is dropped as well.
                        clearPassword();
                    }

                    // Status 16 makes the next login screen show the placeholder and allow
                    // auto-login, so it is stored only with a kept password.
                    userInfo.setStatus(cbxKeepPwd.isChecked() ? Constants.User.STATUS_LOGINED : Constants.User.STATUS_LOGOUT);
                    // The checkbox is read at reply time, so toggling it while the request runs
                    // still decides what is stored.
                    storeUserInfo(userInfo);
                    floatWidget.onShowFloatWidget();

                    // The activity is finished before the bound-phone check and the caller report,
                    // so both run while the login screen is closing.
                    activity.finish();

                    //检测用户绑定手机
                    UserAction.getInstance().checkBoundPhone(userName, new ICallback() {
                        @Override
                        public void onFinished(int retCode, JSONObject json) {
                            // Only NO_BIND_TEL opens the bind-phone web page for this user name;
                            // other codes are ignored.
                            if (retCode == Constants.User.NO_BIND_TEL) {
                                Bundle bundle = new Bundle();
                                bundle.putString("user_name", userName);
                                WebViewActivityManager.getInstance().startWebViewActivity(activity, ActionType.BIND_TEL, bundle, new ICallback() {
                                    @Override
                                    public void onFinished(int code, JSONObject json) {
                                    }
                                });
                            }


                        }
                    });
                    BaseFragment.callback.onFinished(retCode, json);
                } else {
                    Log.d("login fail");
                    String msg = "~登录异常~";
                    if (json != null) {
                        msg = json.optString("msg", "~登录异常~");
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    // A failed login stores the name with STATUS_UNKNOWN, so the next visit fills
                    // in the name but no password and turns auto-login off.
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUserName(userName);
                    userInfo.setStatus(Constants.User.STATUS_UNKNOWN);
                    storeUserInfo(userInfo);
                    BaseFragment.callback.onFinished(retCode, json);
                }
            }

        });
    }

    private void clearPassword(){
        Log.i("clear password");
        // Delegates to UserManager, which works on the stored account of this activity.
        UserManager.getInstance().clearPassword(activity);
    }


    private void boundPhone() {

    }

    /**
     * 存储用户状态
     *
     * @param userInfo
     */
    private void storeUserInfo(UserInfo userInfo) {
        UserManager.getInstance().storeUserInfo(activity, userInfo);
    }

    /**
     * 设置登录按钮防抖动
     */
    private void disableLoginButton() {
        btnQuickLogin.setClickable(false);
        // onTick does nothing; only onFinish matters, and it fires once after 5000 ms.
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                btnQuickLogin.setClickable(true);
            }
        }.start();
    }

    /**
     * Nothing extra is saved; a rebuilt view gets its state by reading the stored account again in
     * onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

}
