/*
 * Account operations; all of them except logout and switchAccount answer through an ICallback.
 * They cover login, sign-up and quick sign-up, SMS code request and check, password reset by phone
 * code, and binding a phone number to a user.
 */
package com.selvalin.sdk.union.iapi;

public interface IUserAction {
    void login(String userName, String password, ICallback callback);

    void logout();

    void switchAccount();

    void signUp(String userName, String password, ICallback callback);

    void quitSignUp(ICallback callback);

    void getQuickSignUpInfo(ICallback callback);

    void requestSMSCode(String telNumber, String type, ICallback callback);

    void validateSMSCode(String telNumber, String smsCode, ICallback callback);

    void resetPassword(String telNumber, String smsCode, String newPassword, ICallback callback);

    void bindTel(String userName, String telNumber, String verifyCode, ICallback callback);
}
