package com.selvalin.sdk.union.account;

import com.selvalin.sdk.union.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account kept on the device: name, hashed password and login status.
 */
public class UserInfo {
    private String userName;
    private String password;
    private int status;

    /**
     * The login answer handed to the game: the user name and the server's content as
     * authorize_code, with the uid when one is given.
     */
    public static JSONObject makeLoginResponse(String uid, String userName, String content) throws JSONException {
        JSONObject response = new JSONObject();
        response.put(Constants.User.UID, uid);
        response.put(Constants.User.USER_NAME, userName);
        response.put(Constants.User.AUTHORIZE_CODE, content);
        return response;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
