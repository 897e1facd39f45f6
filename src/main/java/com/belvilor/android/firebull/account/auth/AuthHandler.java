/*
 * Starts third-party sign-in for a platform code and relays the result to the caller's listener.
 * createAuth maps the code to an IAuth, and the wrapping listener in auth lets callers pass null.
 */
package com.belvilor.android.firebull.account.auth;

import android.app.Activity;

import com.belvilor.android.firebull.account.auth.thirdparty.AliAuth;
import com.belvilor.android.firebull.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.firebull.account.auth.thirdparty.TencentAuth;
import com.belvilor.android.firebull.account.auth.thirdparty.WeixinAuth;

public class AuthHandler {

	private IAuth createAuth(Activity context, String platform) {
		IAuth auth;
		// Codes 01 Tencent, 02 Weixin and 03 Sina come from getInstance, while 04 builds a new
		// AliAuth on every call. Any other code, null included, throws before any callback fires.
		if ("01".equals(platform)) {
			auth = TencentAuth.getInstance();
		} else if ("03".equals(platform)) {
			auth = SinaAuth.getInstance();
		} else if ("02".equals(platform)) {
			auth = WeixinAuth.getInstance();
		} else if ("04".equals(platform)) {
			auth = new AliAuth();
		} else {
			throw new IllegalArgumentException("auth type error!!!");
		}
		return auth;
	}

	public void auth(Activity context, String platform, final OnAuthListener authListener) {
		IAuth auth = createAuth(context, platform);
		auth.auth(context, new OnAuthListener() {
			@Override
			public void authSuccess(AuthUserInfo authUserInfo) {
				if (authListener != null) {
					authListener.authSuccess(authUserInfo);
				}
			}

			@Override
			public void authFail(int errorCode) {
				if (authListener != null) {
					authListener.authFail(errorCode);
				}
			}
		});
	}

}
