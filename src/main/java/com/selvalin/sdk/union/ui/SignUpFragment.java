/*
 * Registers a new account from a username and password form and then logs straight in with the
 * same credentials. Text watchers keep the userName and password fields in step with the inputs,
 * and the OK button starts signUp only when the agreement box is ticked and both values pass
 * Validator. A successful sign-up updates the shared UserInfo and the statistics observers, then
 * autoLogin runs with the password value from generatePassword. The final outcome of either step
 * goes to the login callback held by ActivityContainer.
 */
package com.selvalin.sdk.union.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvalin.sdk.union.account.UserAction;
import com.selvalin.sdk.union.account.UserManager;
import com.selvalin.sdk.union.common.Constants;
import com.selvalin.sdk.union.common.Log;
import com.selvalin.sdk.union.entity.UserInfo;
import com.selvalin.sdk.union.iapi.ICallback;
import com.selvalin.sdk.union.statistics.StatisticsSubject;
import com.selvalin.sdk.union.ui.res.UI;
import com.selvalin.sdk.union.util.Validator;

import org.json.JSONObject;

public class SignUpFragment extends BaseFragment implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText etxUserName;
    private EditText etxPassword;
    private TextView txvProtocol;
    private CheckBox cbxProtocol;
    private Button btnOk;
    private Button btnBack;
    private static boolean isTextChange = false;
    private boolean isAgreeProtocol = true;
    /**
     * Set only by afterTextChanged from the current input text, untrimmed, and read by signUp as
     * the account name.
     */
    private String userName;
    private String password;
    /**
     * Output of generatePassword, used both for the sign-up request and for the follow-up login.
     */
    private String md5Password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // Layout and view ids are looked up by name in the host app's package at runtime, so a
        // name missing from its resources yields id 0 and the inflate or findViewById calls fail.
        View view = inflater.inflate(getResources().getIdentifier("jh_fragment_sign_up", "layout", activity.getPackageName()), container, false);

        String pkgName = activity.getPackageName();

        etxUserName = view.findViewById(getResources().getIdentifier(UI.id.jh_sign_up_edit_text_user_name, "id", pkgName));
        etxPassword = view.findViewById(getResources().getIdentifier(UI.id.jh_sign_up_edit_text_password, "id", pkgName));

        cbxProtocol = view.findViewById(getResources().getIdentifier(UI.id.jh_sign_up_checkbox_game_protocol, "id", pkgName));
        txvProtocol = view.findViewById(getResources().getIdentifier(UI.id.jh_sign_up_textview_game_protocol, "id", pkgName));
        btnOk = view.findViewById(getResources().getIdentifier(UI.id.jh_sign_up_btn_ok, "id", pkgName));
        btnBack = view.findViewById(getResources().getIdentifier(UI.id.jh_sign_up_btn_back, "id", pkgName));

        // Watchers are attached before the prefill below, so setText fires afterTextChanged and
        // userName and password are filled even if the user never types.
        etxUserName.addTextChangedListener(this);
        etxPassword.addTextChangedListener(this);

        cbxProtocol.setOnCheckedChangeListener(this);

        txvProtocol.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // Prefills the form from the extras; getString returns null for an absent key, which
        // leaves that field empty.
        Bundle bundle = getExtra();
        Log.i(this.getClass().getSimpleName() + ", extra: " + bundle);
        etxUserName.setText(bundle.getString("user_name"));
        etxPassword.setText(bundle.getString("password"));

        return view;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The back button is handled on its own; every other click is checked against the
        // agreement link and the OK button.
        if (id == btnBack.getId()) {

            backPress.onBackPress();

        } else {

            if (id == txvProtocol.getId()) {
                showProtocol();
            }

            if (id == btnOk.getId()) {

                // Input that fails any check is dropped with no message, so a tap on OK does
                // nothing in that case.
                if (cbxProtocol.isChecked() && Validator.validateUserName(etxUserName.getText().toString())
                        && Validator.validatePassword(etxPassword.getText().toString())) {

                    signUp();
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private boolean validateInput() {

        boolean result = false;

        Log.i("validateInput");

        String userName = etxUserName.getText().toString();
        String password = etxPassword.getText().toString();

        if (userName == null || userName.trim().isEmpty()) {
            Toast.makeText(activity, "用户名是空滴~", Toast.LENGTH_SHORT).show();
        } else if (password == null || password.trim().isEmpty()) {
            Toast.makeText(activity, "密码还木有填~", Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6) {
            Toast.makeText(activity, "密码至少6位~", Toast.LENGTH_SHORT).show();
        } else if (!Validator.validateUserName(userName)) {
            Toast.makeText(activity, "用户名包含特殊字符~", Toast.LENGTH_SHORT).show();
        } else if (!Validator.validatePassword(password)) {
            Toast.makeText(activity, "密码包含非法字符~", Toast.LENGTH_SHORT).show();
        } else {

            result = true;
        }

        return result;
    }

    private void signUp() {

        // The password is read again and trimmed here, so the value sent never has surrounding
        // spaces, unlike the cached userName.
        password = etxPassword.getText().toString().trim();
        md5Password = UserAction.getInstance().generatePassword(password);

        Log.d("user_name: "+userName);

        // The result arrives through the callback; nothing after this call waits for it.
        UserAction.getInstance().signUp(userName, md5Password, new ICallback() {

            @Override
            public void onFinished(int retCode, JSONObject json) {

                Log.i("sign up onFinished, retCode: "+retCode+", json: "+json);
                // Success fills the singleton UserInfo with userName as both uid and name, so the
                // statistics observers see the new account before the login starts.
                if (retCode == Constants.User.SIGN_UP_SUCCESS) {

                    UserInfo  userInfo= UserInfo.getInstance();
                    userInfo.setUid(userName);
                    userInfo.setUserName(userName);
                    StatisticsSubject.getInstance(activity).updateUserInfo(userInfo);
                    StatisticsSubject.getInstance(activity).notifyAllObserver(StatisticsSubject.Status.USER_REGISTER);
                    // Passes the value from generatePassword on, so the login uses the same
                    // credential form as the sign-up.
                    autoLogin(userName, md5Password);

                } else {
                    // Shows the server's "msg" field when there is a response, or the default text
                    // when json is null or has no "msg".
                    Toast.makeText(activity, json == null ? "注册粗错.." : json.optString("msg","注册粗错.."), Toast.LENGTH_SHORT).show();
                    ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_FAIL, null);    // 向CP游戏返回注册失败的结果
                }
            }
        });
    }

    private void autoLogin(final String userName, final String password) {

        // Login outcome decides what is saved locally and what the login callback receives.
        UserAction.getInstance().login(userName, password, new ICallback() {

            @Override
            public void onFinished(int retCode, JSONObject json) {

                Log.i("autoLogin, retCode=" + retCode + ", json=" + json);
                if (retCode == Constants.User.LOGIN_SUCCESS) {

                    Toast.makeText(activity, "注册完成，自动登录成功", Toast.LENGTH_SHORT).show();

                    com.selvalin.sdk.union.account.UserInfo userInfo = new com.selvalin.sdk.union.account.UserInfo();
                    userInfo.setUserName(userName);
                    // The stored password is the generatePassword output, not the text the user
                    // typed.
                    userInfo.setPassword(password);
                    userInfo.setStatus(Constants.User.STATUS_LOGINED);  // 登录成功

                    UserManager.getInstance().storeUserInfo(activity, userInfo);

                    // The float widget is shown and the activity closed before success is
                    // reported, so the callback runs after the UI has begun to go away.
                    floatWidget.onShowFloatWidget();
                    activity.finish();
                    ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_SUCCESS, json);      // 向CP游戏返回注册完成的结果
                } else {

                    Toast.makeText(activity, "注册完成，自动登录失败", Toast.LENGTH_SHORT).show();

                    // On login failure only the name is stored, with an unknown status, and the
                    // activity stays open.
                    com.selvalin.sdk.union.account.UserInfo userInfo = new com.selvalin.sdk.union.account.UserInfo();
                    userInfo.setUserName(userName);
                    userInfo.setStatus(Constants.User.STATUS_UNKNOWN);

                    UserManager.getInstance().storeUserInfo(activity, userInfo);

                    ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_FAIL, null);    // 向CP游戏返回登录失败的结果
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        isTextChange = true;

        // Both fields are reread on any change, because this one watcher serves both inputs and
        // the Editable does not say which one changed.
        userName = etxUserName.getText().toString();
        password = etxPassword.getText().toString();
    }

    private void showProtocol() {

        // Switches the host to the agreement screen with no arguments.
        fragmentChange.onFragmentChange(FragmentID.PROTOCOL_FRAGMENT, null);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        isAgreeProtocol = isChecked;
    }


}
