/*
 * Receives one sign-in outcome: user details on success, otherwise an int code.
 */
package com.belvilor.android.firebull.account.auth;

public interface OnAuthListener {

	public void authSuccess(AuthUserInfo authUserInfo);
	
	public void authFail(int errorCode);
}
