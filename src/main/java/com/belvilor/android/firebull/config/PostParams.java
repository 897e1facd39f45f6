/*
 * Defines the request parameter names and builds a keyed map of the shared client fields, plus a
 * timestamp and an ak value derived from the request URL's path. The map keeps each key once, so a
 * later put for the same name would replace the earlier value.
 */
package com.belvilor.android.firebull.config;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CoreUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class PostParams {

	public static final String PLATFORM = "platform";
	public static final String APP_NAME = "appName";
	public static final String APP_VERSION = "appVersion";
	public static final String UID ="uid";
	public static final String SMID = "smid";
	public static final String SID = "sid";
	public static final String PARTNER = "partner";
	public static final String TOKEN = "token";
	public static final String AK = "ak";
	public static final String TS = "ts";
	public static final String APP_LAUNCH_NUM = "lhNum";
	public static final String PHONE_BRAND = "brand";
	public static final String PHONE_MODEL = "model";
	public static final String PHONE_IS_WIFI = "isWifi";
	public static final String PHONE_OS_VERSION = "osVersion";

	public static final int REQUEST_FIRST = 1;
	public static final int REQUEST_MORE = 2;

	public static ArrayMap<String, String> getPostParams(String url){
		String package_name = BullApplication.getInstance().getPackageName();
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put(PLATFORM, Config.PLATFORM);
		params.put(APP_NAME, Config.CLIENT_TAG);
		params.put(SID, DeviceUtil.getMacAddress());
		UserInfo auth = Session.getInstance().getCurUserInfo();
		if(auth != null && !auth.isSidUser()){//sid作为用户uid适用于统计，但不作为请求参数
			params.put(UID, auth.uid);
		}
		// A malformed URL throws at the URL constructor, before any put in this block runs. In
		// that case the returned map holds only platform, appName and sid, plus uid when one is
		// set.
		try {
			URL uurl = new URL(url);
			String path = uurl.getPath();
			params.put(PostParams.PARTNER, Config.PARTNER_ID);
			params.put(PostParams.APP_VERSION, BullApplication.getInstance().getVersionName());
			params.put(PostParams.PHONE_BRAND, Build.BRAND);
			params.put(PostParams.PHONE_MODEL, Build.MODEL);
			params.put(PostParams.PHONE_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
			// Whole seconds, truncated: 5999 milliseconds since the epoch gives 5.
			long time = System.currentTimeMillis() / 1000;
			params.put(PostParams.TS, String.valueOf(time));
			// The same time value goes into ts and into the ak computation, so the two always
			// match within one call.
			params.put(PostParams.AK, CoreUtil.as(time,DeviceUtil.getMacAddress(),Config.PLATFORM,
					Config.getVn(), Config.CLIENT_TAG, package_name, path));
		} catch (MalformedURLException e) {
			LogUtil.e(e);
		}
		return params;
	}
}
