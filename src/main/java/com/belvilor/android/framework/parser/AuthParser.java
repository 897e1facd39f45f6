/*
 * Builds a signed authorization URL for the item this parser describes, combining the subclass's
 * source, id and key with app config and the current user's uid. The query carries platform,
 * version, app name, partner, a seconds timestamp and the uid. It ends with a sign computed over
 * that same timestamp, the id, app name, key and uid. The finished string is passed through
 * HttpDNSManager before it is logged and returned.
 */
package com.belvilor.android.framework.parser;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.lib.httpdns.HttpDNSManager;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CoreUtil;
import com.belvilor.android.framework.utils.LogUtil;

public abstract class AuthParser implements Parseable{

	//生成签名（增加vk）
	private String generateSign(long timestamp, String clientType, String versionName, String wid, String appName, String vk, String uid) {
		// wid and appName are passed to CoreUtil.ps in swapped order, appName first, and the key
		// gets a "wq" prefix.
		return CoreUtil.ps(timestamp, clientType, versionName, appName, wid, "wq" + vk, uid);
	}

	public String getPlayUrl(){
		
		String uid = Session.getInstance().getCurUserInfo().uid;
		// Seconds, not milliseconds; this one value goes into both ts and the sign, so they must
		// come from the same read.
		long timestamp = System.currentTimeMillis() / 1000;
		String appName = Config.CLIENT_TAG;
		StringBuilder builder = new StringBuilder(Config.getAuthUrl());
		builder.append(getParseSource());
		builder.append(getParseId());
		builder.append("?");
		builder.append("platform=");
		builder.append(Config.PLATFORM);
		builder.append("&");
		builder.append("appVersion=");
		builder.append(Application.getInstance().getVersionName());
		builder.append("&");
		builder.append("appName=");
		builder.append(appName);
		builder.append("&");
		builder.append("partner=");
		builder.append(Config.PARTNER_ID);
		builder.append("&");
		builder.append("ts=");
		builder.append(timestamp);
		builder.append("&");
		builder.append("uid=");
		builder.append(uid);
		builder.append("&");
		builder.append("sign=");
		builder.append(generateSign(timestamp, Config.PLATFORM, Config.getVn(), getParseId(), appName, getVK(), uid));
		
		String url = HttpDNSManager.getInstance().getHttpDNSUrl(builder.toString());
		
		LogUtil.d("--auth url-- " + url);
		
		return url;
	}
}
