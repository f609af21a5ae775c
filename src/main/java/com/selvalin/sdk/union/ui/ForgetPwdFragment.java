/*
 * Drives password recovery: the user enters a phone number, asks for an SMS code, types a new
 * password and the code, and the app then checks the code, resets the password and logs in
 * automatically. Each step starts the next from inside a UserAction callback, in the order
 * sendSMSCode, checkSMSCode, resetPassword, autoLogin. isSMSCodeSent gates the OK button and the
 * Done key on the code field. Whether btnGetCode is clickable tells whether the 45-second resend
 * countdown is running. The outcome of the automatic login goes to the login callback held by
 * ActivityContainer.
 */
package com.selvalin.sdk.union.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selvalin.sdk.union.account.UserAction;
import com.selvalin.sdk.union.account.UserInfo;
import com.selvalin.sdk.union.account.UserManager;
import com.selvalin.sdk.union.common.Constants;
import com.selvalin.sdk.union.common.Log;
import com.selvalin.sdk.union.ui.res.UI;
import com.selvalin.sdk.union.util.Validator;

public class ForgetPwdFragment extends BaseFragment implements View.OnClickListener {

	private Button btnBack;
	private Button btnOk;
	private Button btnGetCode;
	private EditText etxTelNum;
	private EditText etxPassword;
	private EditText etxVerifyCode;
	/**
	 * Set to true only by the send-success callback. Nothing here sets it back to false, so once
	 * set it stays true for the life of the fragment.
	 */
	private boolean isSMSCodeSent = false;
	/**
	 * Null until countDown first runs, so the back button and onDestroyView check for null before
	 * they cancel it.
	 */
	private CountDownTimer countDownTimer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		activity = getActivity();
		// The layout and view ids are looked up by name in the host app's package at runtime, so
		// the resource names must exist in that app.
		View root = inflater.inflate(getResources().getIdentifier("jh_fragment_forgetpwd", "layout", activity.getPackageName()), container, false);
		final String packageName = activity.getPackageName();
		etxTelNum = root.findViewById(getResources().getIdentifier(UI.id.jh_forgetpwd_edit_text_tel, "id", packageName));
		etxPassword = root.findViewById(getResources().getIdentifier(UI.id.jh_forgetpwd_edit_text_new_password, "id", packageName));
		etxVerifyCode = root.findViewById(getResources().getIdentifier(UI.id.jh_forgetpwd_edit_text_verify_code, "id", packageName));
		btnGetCode = root.findViewById(getResources().getIdentifier(UI.id.jh_forgetpwd_btn_verify_code, "id", packageName));
		btnOk = root.findViewById(getResources().getIdentifier(UI.id.jh_forgetpwd_btn_ok, "id", packageName));
		btnBack = root.findViewById(getResources().getIdentifier(UI.id.jh_forgetpwd_btn_back, "id", packageName));
		// Checking on focus loss only shows a toast. It neither blocks input nor moves focus back.
		etxTelNum.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus) {
				final String telNum = etxTelNum.getText().toString();
				if(!Validator.validatePhoneNum(telNum)) {
					Toast.makeText(activity, "手机号码是11位数字", Toast.LENGTH_SHORT).show();
				}
			}
		});

		etxVerifyCode.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus) {
				final String code = etxVerifyCode.getText().toString();
				if(code == null || code.isEmpty() || !Validator.validateSMSCode(code.trim())) {
					Toast.makeText(activity, "验证码不对~", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Done here calls resetPassword directly, without checkSMSCode first, but only after a
		// code was sent and all three fields pass validateInput. It returns false, so default IME
		// handling still runs.
		etxVerifyCode.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				if (isSMSCodeSent) {
					if (validateInput()) {
						// check and reset.
						resetPassword();
					}
				}
			}
			return false;
		});

		// Done on the password field requests a code when the phone number is valid and no resend
		// countdown is running. It returns false so the default Done handling still runs. Every
		// other action is consumed.
		etxPassword.setOnEditorActionListener((v, actionId, event) -> {
			boolean consumed = true;
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				final String telNumber = etxTelNum.getText().toString();
				if(Validator.validatePhoneNum(telNumber) && btnGetCode.isClickable()) {
					// get sms check code
					sendSMSCode();
				}
				consumed = false;
			}
			return consumed;
		});

		btnBack.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		return root;
	}

	/**
	 * Trims all three fields, and each one must pass its own Validator check. On failure it
	 * returns false and shows nothing, so callers do nothing visible.
	 */
	private boolean validateInput() {
		final String telNumber = etxTelNum.getText().toString().trim();
		final String password = etxPassword.getText().toString().trim();
		final String smsCode = etxVerifyCode.getText().toString().trim();
		if(Validator.validatePhoneNum(telNumber) && Validator.validatePassword(password) && Validator.validateSMSCode(smsCode)) {
			return true;
		}
		return false;
	}

	/**
	 * Disables the button for 45 s with a tick each second. The label counts down using integer
	 * division, so 30500 ms left shows 30.
	 */
	private void countDown() {
		btnGetCode.setClickable(false);
		countDownTimer = new CountDownTimer(45 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btnGetCode.setText(millisUntilFinished / 1000 + "秒后重发");
			}

			@Override
			public void onFinish() {
				// Making the button clickable again is also what lets Done on the password field
				// send a code again.
				btnGetCode.setClickable(true);
				btnGetCode.setText("重新发送");
			}
		}.start();
	}

	/**
	 * Only the send-failure callbacks call this. sendSMSCode always runs countDown before the
	 * request, so countDownTimer is not null by then.
	 */
	private void resetGetSMSCode() {
		countDownTimer.cancel();
		btnGetCode.setClickable(true);
		btnGetCode.setText("重新发送");
	}

	@Override
	public void onClick(View v) {
		// Matches on the ids of the three buttons fetched in onCreateView.
		final int id = v.getId();
		if (id == btnBack.getId()) {
			// Stops the countdown so its ticks don't relabel the button after the label is reset
			// below.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			// reset get sms code
			btnGetCode.setClickable(true);
			btnGetCode.setText("获取验证码");
			backPress.onBackPress();
		} else if (id == btnGetCode.getId()) {
			// The number is checked untrimmed here, while validateInput trims it first.
			final String telNumber = etxTelNum.getText().toString();
			if(Validator.validatePhoneNum(telNumber)) {
				// get sms check code
				sendSMSCode();
			} else {
				Toast.makeText(activity, "手机号码是11位数字", Toast.LENGTH_SHORT).show();
			}
		} else if (isSMSCodeSent && id == btnOk.getId() && validateInput()) {
			// check sms code
			checkSMSCode();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The countdown updates this view's button, so it ends with the view.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	/**
	 * Starts the countdown before the request, so the button stays disabled while the request is
	 * in flight. Each failure branch restores it, and a return code not listed leaves the
	 * countdown running.
	 */
	private void sendSMSCode() {
		final String telNumber = etxTelNum.getText().toString();
		Log.i(ForgetPwdFragment.class.getSimpleName() + ", sendSMSCode telNumber: " + telNumber);
		countDown();
		// "reset" is passed as the purpose of the code, next to the phone number.
		UserAction.getInstance().requestSMSCode(telNumber, "reset", (retCode, data) -> {
			Log.i(ForgetPwdFragment.class.getSimpleName() + ", sendSMSCode retCode: " + retCode + ", data: " + data);
			switch (retCode) {
				case Constants.User.SEND_SMS_CODE_SUCCESS:
					Toast.makeText(activity, "验证码发送成功", Toast.LENGTH_SHORT).show();
					// Enables OK and the Done key on the code field, but only after the server
					// confirms the send.
					isSMSCodeSent = true;
					break;
				case Constants.User.SEND_SMS_CODE_FAIL:
					resetGetSMSCode();
					Toast.makeText(activity, data.optString("msg", "木有拿到验证码~"), Toast.LENGTH_SHORT).show();
					break;
				case Constants.User.NET_WORK_REQUEST_FAIL:
					resetGetSMSCode();
					Toast.makeText(activity, data == null ? "网络出错啦~" : data.optString("msg", "网络出错啦~"), Toast.LENGTH_SHORT).show();
					break;
				case Constants.INTERNAL_ERROR:
					resetGetSMSCode();
					Toast.makeText(activity, data == null ? "出错啦~" : data.optString("msg", "出错啦~"), Toast.LENGTH_SHORT).show();
					break;
			}
		});
	}

	/**
	 * Sends the untrimmed field text for checking. On success, resetPassword reads the fields
	 * again and trims them.
	 */
	private void checkSMSCode() {
		final String telNumber = etxTelNum.getText().toString();
		final String smsCode = etxVerifyCode.getText().toString();

		Log.i(ForgetPwdFragment.class.getSimpleName() + ", checkSMSCode, telNumber: " + telNumber);

		UserAction.getInstance().validateSMSCode(telNumber, smsCode, (retCode, data) -> {
			Log.i(ForgetPwdFragment.class.getSimpleName() + ", checkSMSCode retCode: " + retCode + ", data: " + data);
			switch (retCode) {
				// None of these failure branches changes state, so the user can correct the input
				// and press OK again.
				case Constants.User.VALIDATE_SMS_CODE_FAIL:
					Toast.makeText(activity, data.optString("msg", "验证码不对啊~"), Toast.LENGTH_SHORT).show();
					break;
				case Constants.User.VALIDATE_SMS_CODE_SUCCESS:
					// reset password.
					resetPassword();
					break;
				case Constants.User.NET_WORK_REQUEST_FAIL:
					Toast.makeText(activity, data == null ? "网络出错啦~" : data.optString("msg", "网络出错啦~"), Toast.LENGTH_SHORT).show();
					break;
				case Constants.INTERNAL_ERROR:
					Toast.makeText(activity, data == null ? "出错啦~" : data.optString("msg", "出错啦~"), Toast.LENGTH_SHORT).show();
					break;
			}
		});
	}

	/**
	 * The plain password goes through generatePassword before it is sent. That same transformed
	 * value is what autoLogin sends and stores.
	 */
	private void resetPassword() {
		final String telNumber = etxTelNum.getText().toString().trim();
		final String smsCode = etxVerifyCode.getText().toString().trim();
		final String plainPassword = etxPassword.getText().toString().trim();
		final String password = UserAction.getInstance().generatePassword(plainPassword);

		Log.i(ForgetPwdFragment.class.getSimpleName() + ", resetPassword telNumber: " + telNumber);

		UserAction.getInstance().resetPassword(telNumber, smsCode, password, (retCode, data) -> {
			Log.i(ForgetPwdFragment.class.getSimpleName() + ", resetPassword retCode: " + retCode + ", data: " + data);
			switch (retCode) {
				case Constants.User.RESET_PASSWORD_FAIL:
					Toast.makeText(activity, data.optString("msg", "重置密码粗错啦~"), Toast.LENGTH_SHORT).show();
					break;
				case Constants.User.RESET_PASSWORD_SUCCESS:
					// auto login.
					autoLogin(telNumber, password);
					break;
				case Constants.User.NET_WORK_REQUEST_FAIL:
					Toast.makeText(activity, data == null ? "网络出错啦~" : data.optString("msg", "网络出错啦~"), Toast.LENGTH_SHORT).show();
					break;
				case Constants.INTERNAL_ERROR:
					Toast.makeText(activity, data == null ? "出错啦~" : data.optString("msg", "出错啦~"), Toast.LENGTH_SHORT).show();
					break;
			}
		});
	}

	/**
	 * Logs in with the phone number and the transformed password. The result decides what
	 * UserManager stores and what the login callback receives.
	 */
	private void autoLogin(final String telNumber, final String password) {
		Log.i("after resetPassword, autoLogin. telNumber: " + telNumber);
		UserAction.getInstance().login(telNumber, password, (retCode, data) -> {
			Log.i("after resetPassword, autoLogin. retCode: " + retCode + ", data: " + data);
			switch (retCode) {
				case Constants.User.LOGIN_SUCCESS:
					Toast.makeText(activity, "自动登录成功", Toast.LENGTH_SHORT).show();
					// On success it stores the name, the password and the LOGIN_FRAGMENT status,
					// shows the float widget and closes the activity. The callback then gets the
					// success code and the server data.
					final UserInfo info = new UserInfo();
					info.setUserName(telNumber);
					info.setPassword(password);
					info.setStatus(FragmentID.LOGIN_FRAGMENT);
					UserManager.getInstance().storeUserInfo(activity, info);
					floatWidget.onShowFloatWidget();
					// The activity is finished before the callback is invoked.
					activity.finish();
					ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_SUCCESS, data);
					break;
				case Constants.User.LOGIN_FAIL:
					Toast.makeText(activity, data == null ? "自动登录粗错啦~" : data.optString("msg", "自动登录粗错啦~"), Toast.LENGTH_SHORT).show();
					// On failure only the user name is stored, with the FORGET_PWD_FRAGMENT
					// status. The activity stays open.
					final UserInfo tempUser = new UserInfo();
					tempUser.setUserName(telNumber);
					tempUser.setStatus(FragmentID.FORGET_PWD_FRAGMENT);
					UserManager.getInstance().storeUserInfo(activity, tempUser);
					ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_FAIL, data);
					break;
				case Constants.User.NET_WORK_REQUEST_FAIL:
					Toast.makeText(activity, data == null ? "网络出错啦~" : data.optString("msg", "网络出错啦~"), Toast.LENGTH_SHORT).show();
					// Network and internal errors store nothing and pass null data to the
					// callback, whatever the server returned.
					ActivityContainer.getLoginCallback().onFinished(Constants.User.NET_WORK_REQUEST_FAIL, null);
					break;
				case Constants.INTERNAL_ERROR:
					Toast.makeText(activity, data == null ? "出错啦~" : data.optString("msg", "出错啦~"), Toast.LENGTH_SHORT).show();
					ActivityContainer.getLoginCallback().onFinished(Constants.INTERNAL_ERROR, null);
					break;
			}
		});
	}

}
