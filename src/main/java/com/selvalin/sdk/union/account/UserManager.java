/*
 * Holds the current user's account data both in memory and in a private SharedPreferences file,
 * through one instance created at class load. storeUserInfo updates the in-memory copy and writes
 * the name, the password when present, the status and a login time. getStoredUSerInfo reads those
 * fields back as a Bundle, and clearPassword removes only the stored password.
 */
package com.selvalin.sdk.union.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.selvalin.sdk.union.common.Constants;
import com.selvalin.sdk.union.util.Time;

public class UserManager {

    private static final String USER_INFO_FILE = "jh_user_info";
    private static UserManager instance;
    private static UserInfo userInfo;
    private static UserAction userAction = UserAction.getInstance();

    private UserManager() {
    }

    static {
        instance = new UserManager();
    }

    public static UserManager getInstance() {
        return instance;
    }



    public void storeUserInfo(Context context, UserInfo userInfo) {
        // The in-memory copy is static and is set only here, so getUserInfo returns null until
        // storeUserInfo runs in the current process; nothing is loaded from the preferences file.
        UserManager.userInfo = userInfo;
        SharedPreferences preference = context.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("user_name", userInfo.getUserName());
        String password = userInfo.getPassword();
        // A null password is skipped rather than removed, so a password stored earlier stays in
        // the file.
        if (password != null) {
            editor.putString("password", userInfo.getPassword());
        }

        editor.putInt("status", userInfo.getStatus());
        // Long.valueOf throws NumberFormatException if Time.unixTime returns anything other than a
        // decimal number.
        editor.putLong("last_login", Long.valueOf(Time.unixTime()));
        // apply commits in memory at once and writes to disk in the background, so this method
        // does not block on file I/O.
        editor.apply();
    }

    public Bundle getStoredUSerInfo(Context context) {
        SharedPreferences preference = context.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        String userName = preference.getString("user_name", null);

        // Returns null when no user name is stored; otherwise the Bundle always holds all three
        // keys.
        Bundle info = (userName == null) ? null : new Bundle();

        if (userName != null) {
            info.putString("user_name", userName);
            info.putString("password", preference.getString("password", null));
            // status falls back to STATUS_LOGOUT when it was never written, and password falls
            // back to null.
            info.putInt("status", preference.getInt("status", Constants.User.STATUS_LOGOUT));
        }

        return info;
    }

    public void clearPassword(Activity context) {
        SharedPreferences preference = context.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.remove("password");
        editor.apply();
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
