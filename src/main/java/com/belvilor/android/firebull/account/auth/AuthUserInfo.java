/*
 * Carries one third-party authorisation result into the login and bind requests. type holds the
 * platform code ("02" for Weixin, as elsewhere), and token is sent as code or authCode.
 */
package com.belvilor.android.firebull.account.auth;

public class AuthUserInfo {

	public String uid;
	public String type;
	public String snsId;
	public String nickname;
	public String profileUrl;
	public String token;
	public String secret;
	public String unionid;
	public long expiresIn;

	public AuthUserInfo() {
	}

	/**
	 * Leaves uid unset.
	 */
	public AuthUserInfo(String type, String snsId, String nickname, String profileUrl, String token, String secret,
                        String unionid, long expiresIn) {
		super();
		this.type = type;
		this.snsId = snsId;
		this.nickname = nickname;
		this.profileUrl = profileUrl;
		this.token = token;
		this.secret = secret;
		this.unionid = unionid;
		this.expiresIn = expiresIn;
	}
}
