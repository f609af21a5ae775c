/*
 * Static checks for account form input. validatUserNameType classifies a user name by trying phone
 * number, email, custom name and one-click name in that order, and the first match wins. The other
 * methods check passwords by length, SMS codes, plain user names and the absence of whitespace.
 */
package com.selvalin.sdk.union.util;

import com.selvalin.sdk.union.common.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {
    private static final String TAG = "SDKCORE";
    private static final String emailRegex = "^([a-zA-Z0-9]|[-_\\.][a-zA-Z0-9])*@[a-z0-9-]+(\\.[a-z0-9-]+)*(\\.[a-z]{2,4})$";
    private static final String regexCustomName = "^(?!\\d+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$";
    /**
     * Return codes of validatUserNameType.
     */
    public static final int INVALID_NAME = -1;
    public static final int PHONE_NUMBER = 1;
    public static final int EMAIL = 2;
    public static final int CUSTOM_NAME = 3;
    public static final int ONE_CLICK = 4;
    private final static Pattern phoneNumPattern = Pattern.compile("^((13[0-9])|(15[^4, 0-9])|(18[0,5-9]))[0-9]{8}$");
    private final static Pattern emailPattern = Pattern.compile("^([a-zA-Z0-9]|[-_\\.][a-zA-Z0-9])*@[a-z0-9-]+(\\.[a-z0-9-]+)*(\\.[a-z]{2,4})$");
    private static final Pattern customPattern = Pattern.compile("^(?!\\d+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$");

    /**
     * Because the checks run in order, a string is reported under the first type it fits.
     * "13812345678" gives PHONE_NUMBER, "abc123" gives CUSTOM_NAME and "1234567890" gives
     * ONE_CLICK. userName must be non-null, because the final one-click check calls length() on
     * it.
     */
    public static int validatUserNameType(String userName) {
        if (validatePhoneNum(userName)) {
            return PHONE_NUMBER;
        } else if (validateEmail(userName)) {
            return EMAIL;
        } else if (validateCustomUserName(userName)) {
            return CUSTOM_NAME;
        } else if (validateOneClickName(userName)) {
            return ONE_CLICK;
        } else {
            return INVALID_NAME;
        }
    }

    /**
     * Accepts exactly ten characters that Long.parseLong parses, e.g. "1234567890". A parse
     * failure is caught and logged, and the method returns false.
     */
    public static boolean validateOneClickName(String userName) {
        boolean flag = false;
        if (userName.length() == 10) {
            try {
                Long.parseLong(userName);
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("validateOneClickName: " + userName + ", is not a valid one_click_user name");
            }
        }
        return flag;
    }

    /**
     * The whole string must be 6 to 32 ASCII letters or digits; Pattern.matches checks the entire
     * input.
     */
    public static boolean validateUserName(String userName) {
        String regex = "[0-9a-zA-Z]{6,32}";
        return Pattern.matches(regex, userName);
    }

    /**
     * Checks the length only (6 to 32 characters inclusive); null gives false.
     */
    public static boolean validatePassword(String password) {
        boolean flag = false;
        if (null != password) {
            int l = password.length();
            if (l >= 6 && l <= 32) {
                flag = true;
            }
        }
        return flag;
    }

    public static boolean validateEmail(String email) {
        boolean flag = false;
        if (null != email) {
            // A cheap '@' pre-check before the full pattern runs.
            if (Pattern.matches(".*@.*", email)) {
                Matcher m = emailPattern.matcher(email);
                flag = m.matches();
                Log.d("validateEmail: " + email + ", is " + flag);
            }
        }
        return flag;
    }

    public static boolean validatePhoneNum(String phoneNum) {
        boolean flag = false;
        // Requires 11 characters, a first digit of 1, and a whole string that parses as a long.
        // For example "13812345678" passes. A non-digit first character makes Integer.valueOf
        // throw, which is caught and gives false.
        if ((null != phoneNum) && (phoneNum.length() == 11)) {
            try {
                int begin = Integer.valueOf(phoneNum.substring(0, 1));
                Log.d("begin: " + begin);
                if (begin == 1) {
                    Long.parseLong(phoneNum);
                    flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("validatePhoneNum: " + phoneNum + ", is not number");
            }
        }
        return flag;
    }

    /**
     * Requires 6 to 12 characters and a letter as the first character. customPattern then requires
     * letters and digits only, not all digits and not all letters. So "abc123" passes, while
     * "abcdef" and "1abc23" fail.
     */
    public static boolean validateCustomUserName(String customName) {
        boolean flag = false;
        if (null != customName) {
            int l = customName.length();
            if (l >= 6 && l <= 12) {
                String charBegin = "[a-zA-Z]";
                if (Pattern.matches(charBegin, customName.substring(0, 1))) {
                    Matcher matcher = customPattern.matcher(customName);
                    flag = matcher.matches();
                }
            }
        }
        return flag;
    }

    /**
     * Needs at least one character, so the empty string also returns false.
     */
    public static boolean isNotContainSpace(String key) {
        String regex = "^[^\\s]+$";
        Pattern pat = Pattern.compile(regex);
        Matcher mat = pat.matcher(key);
        return mat.matches();
    }

    /**
     * Null, empty or blank input returns false before the regex. Otherwise the code must be
     * exactly six ASCII digits, e.g. "012345".
     */
    public static boolean validateSMSCode(String code) {
        boolean isMatch = false;
        if (null == code || code.isEmpty() || code.trim().isEmpty()) {
            return isMatch;
        } else {
            String regex = "^([0-9]{6})$";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(code);
            isMatch = m.matches();
        }
        return isMatch;
    }
}
