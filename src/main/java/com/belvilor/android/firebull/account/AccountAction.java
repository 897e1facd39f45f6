/*
 * Facade that turns each account operation (sign-in, sign-out, SNS binding and profile binding)
 * into a new request action and starts it at once. The shared instance holds no state. Results
 * arrive only through the listener passed to each call, so several operations can run without
 * touching one another.
 */
package com.belvilor.android.firebull.account;

import com.belvilor.android.firebull.account.action.BindProfileAction;
import com.belvilor.android.firebull.account.action.BindSnsAction;
import com.belvilor.android.firebull.account.action.LoginAction;
import com.belvilor.android.firebull.account.action.LogoutAction;
import com.belvilor.android.firebull.account.auth.AuthUserInfo;
import com.belvilor.android.framework.utils.LogUtil;

public class AccountAction {

	private AccountAction() {
		LogUtil.d("--------create AccountAction--------");
	}

	/**
	 * Holder idiom: the JVM loads this class on the first getInstance call, so the instance is
	 * built lazily and only once, without any locking.
	 */
	private static class AccountActionHolder {
		public static AccountAction instance = new AccountAction();
	}

	public static AccountAction getInstance() {
		return AccountActionHolder.instance;
	}

	public void didLogin(AuthUserInfo authUserInfo, LoginAction.OnLoginListener onLoginListener) {
		new LoginAction(authUserInfo, onLoginListener).doAction();
	}

	public void didLogout(final LogoutAction.OnLogoutListener logoutListener) {
		new LogoutAction(logoutListener).doAction();
	}

	public void didBindSNS(String bindType, AuthUserInfo authUserInfo, BindSnsListener bindSnsListener) {
		new BindSnsAction(bindType, authUserInfo, bindSnsListener).doAction();
	}

	public void didProfile(String profile, BindProfileAction.OnBindProfileListener bindProfileListener) {
		new BindProfileAction(profile, bindProfileListener).doAction();
	}
}
