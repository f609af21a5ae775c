/*
 * Integer codes for SDK screens, stored here as UserInfo status values.
 */
package com.selvalin.sdk.union.ui;

public interface FragmentID {

	int LOGIN_FRAGMENT      = 16;
	int SIGN_UP_FRAGMENT    = 17;
	int FORGET_PWD_FRAGMENT = 18;
	int QUIT_FRAGMENT       = 19;
	int PROTOCOL_FRAGMENT   = 20;

}
