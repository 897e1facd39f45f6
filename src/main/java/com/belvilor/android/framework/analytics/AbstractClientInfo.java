/*
 * Builds a comma-separated key:value string describing the device, app, partner and current
 * session, which Analytics sends as the header of every event upload. Subclasses supply the MAC
 * address, app name, app version and a per-event header string. The rest comes from Build,
 * TelephonyManager, Config, PrefsUtil, ScreenUtil and the Session singleton, so the constructor's
 * context must be able to reach system services.
 */
package com.belvilor.android.framework.analytics;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

public abstract class AbstractClientInfo {

	public Context context;

	public AbstractClientInfo(Context context) {
		this.context = context;
	}

	public String getClientInfo() {
		return getClientInfoBuilder().toString();
	}

	public StringBuilder getClientInfoBuilder() {
		StringBuilder strBuilder = (new StringBuilder());
		// Used below for both the network operator and the device id.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Device-supplied text has '|', ',' and ':' stripped so it cannot break the field format;
		// a model "A,B:1" becomes "AB1". ts is the time of this call.
		strBuilder.append("ts:").append(System.currentTimeMillis())	// time
		.append(",mac:").append(getMacAddress())						// mac
		.append(",sid:").append(DeviceUtil.getMacAddress())							// mac for session
		.append(",pt:").append(Build.MODEL.replaceAll("[\\|,:]", ""))	// 机型
		.append(",ps:").append(android.os.Build.VERSION.SDK_INT)		// 系统版本
		.append(",op:").append(tm.getNetworkOperator().replaceAll("[\\|,:]", ""));	// 运营商
		// The key is appended before the width is read, so a failure leaves "dm:" empty, or
		// "dm:720x" if only the height fails.
		try {
			strBuilder.append(",dm:").append(ScreenUtil.getScreenWidth(context)).append("x")
			.append(ScreenUtil.getScreenHeight(context));// 分辨率
		} catch (Exception e) {
		}
		// A device id that StringUtil.isNull rejects is sent as an empty "did:" value rather than
		// omitted.
		strBuilder.append(",did:").append(
				StringUtil.isNull(tm.getDeviceId())?"":tm.getDeviceId().replaceAll("[\\|,:]", ""))							// 设备 id
				.append(",app:").append(getAppName())							// app 名称
				.append(",appv:").append(getAppVersion())						// app 版本
				.append(",pid:").append(Config.PARTNER_ID)						// partner id
				.append(",pkg:").append(Config.PACKAGE_ID);// package id
		// The profile field is left out entirely when no profile is stored.
		if(!TextUtils.isEmpty(PrefsUtil.getProfile())) {
			strBuilder.append(",profile:").append(PrefsUtil.getProfile());
		}
		
		strBuilder.append(",density:").append(ScreenUtil.getDensity(context));//屏幕密度

		//用户id
		try {
			// uid is omitted when there is no logged-in user, and any exception from the session
			// is swallowed; rp below is outside this guard.
			if(Session.getInstance().getUserInfo() != null) {
				strBuilder.append(",uid:").append(Session.getInstance().getUserInfo().uid);
			}
		} catch (Exception e) {
		}
		strBuilder.append(",rp:").append(Session.getInstance().getRootPath());
		
		return strBuilder;
	}

	public abstract String getMacAddress();

	public abstract String getAppVersion();

	public abstract String getAppName();

	/**
	 * Read by Analytics once per event and stored in that Event, not added to this header.
	 */
	public abstract String getSpecialHeaderInfo();

	public Context getContext() {
		return context;
	}

}
