/*
 * Integer codes for the container screens, carried in an Intent extra under the TYPE key.
 * ActivityContainer's onCreate acts only on LOGIN and QUIT.
 */
package com.selvalin.sdk.union.ui;

public class ActionType {
    public static final int ACTIVITY_CENTER = 0x43;
    public static final int LOGIN = 0x21;
    public static final int BIND_TEL = 0x42;
    public static final int USER_CENTER = 0x41;
    public static final int INVALID_TYPE = 0x30;
    public static final int SIGN_UP = 0x22;
    public static final int QUIT = 0x23;
    public static final int DESTROY = 0x24;
    public static final int PAY = 0x25;

    public static final int HOME_PAGE = 0x44;
    public static final int GIFT = 0x45;


    /**
     * This is the extra key. When it is absent, onCreate falls back to INVALID_TYPE and shows
     * nothing.
     */
    public static final String TYPE = "TYPE";
}
