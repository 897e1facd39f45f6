/*
 * Contract for each platform sign-in: auth starts from an Activity and reports through
 * OnAuthListener; constants 100–102 are int codes.
 */
package com.belvilor.android.firebull.account.auth;

import android.app.Activity;

public interface IAuth {

	public static final int DATA_ERROR = 100;
	public static final int DATA_ID_EMPTY = 101;
	public static final int DATA_USER_INFO_ERROR = 102;

	public void auth(Activity context, OnAuthListener authListener);

	public void unAuth();
}
