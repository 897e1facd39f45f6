/*
 * Builds an ordered list of request name-value pairs. The list starts with the shared client
 * fields, callers can append more pairs of any simple type, and the finished list is handed out
 * for a request. The constructor reads the shared values once, when the builder is created, so the
 * Wi-Fi state and launch count stay as they were at that moment. Unlike PostParams.getPostParams,
 * it sends isWifi and lhNum but no ts or ak.
 */
package com.belvilor.android.firebull.config;

import android.os.Build;

import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParamBuilder {

	public static final String SIZE = "size";
	public static final String OFFSET = "offset";
	public static final String START = "start";
	/**
	 * Public, and returned as is by getParamList, so a change made through either reference shows
	 * up in the same list.
	 */
	public ArrayList<NameValuePair> params = null;
	public static final int PAGE_SIZE = 10;
	public static final int PAGE_BIG_SIZE = 30;

	public ParamBuilder(){
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PostParams.PLATFORM, Config.PLATFORM));
		params.add(new BasicNameValuePair(PostParams.APP_NAME, Config.CLIENT_TAG));
		params.add(new BasicNameValuePair(PostParams.SID, DeviceUtil.getMacAddress()));
		UserInfo auth = Session.getInstance().getCurUserInfo();
		if(auth != null && !auth.isSidUser()){//sid作为用户uid适用于统计，但不作为请求参数
			params.add(new BasicNameValuePair(PostParams.UID, auth.uid));
		}
		params.add(new BasicNameValuePair(PostParams.PARTNER, Config.PARTNER_ID));
		params.add(new BasicNameValuePair(PostParams.APP_VERSION, BullApplication.getInstance().getVersionName()));
		params.add(new BasicNameValuePair(PostParams.PHONE_BRAND, Build.BRAND));
		params.add(new BasicNameValuePair(PostParams.PHONE_MODEL, Build.MODEL));
		params.add(new BasicNameValuePair(PostParams.PHONE_IS_WIFI, NetworkUtil.isWifiAvailable() ? "true" : "false"));
		params.add(new BasicNameValuePair(PostParams.PHONE_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT)));
		// The launch count is read from the common prefs with 1 passed as the second argument,
		// then sent as its decimal string.
		params.add(new BasicNameValuePair(PostParams.APP_LAUNCH_NUM, String.valueOf(PrefsUtil.getCommonIntPrefs(Constants.FLAG_APP_LAUNCH_COUNT, 1))));
	}

	/**
	 * Also removes the shared fields added by the constructor, so after clear only the pairs
	 * appended afterwards are sent.
	 */
	public void clear(){
		params.clear();
	}

	/**
	 * Adds without checking for an existing key, so appending the same key twice sends both pairs.
	 */
	public void append(String key,String value){
		params.add(new BasicNameValuePair(key, value));
	}

	public void append(String key,boolean value){
		// String.valueOf gives "true" or "false", the same spelling the constructor uses for
		// isWifi.
		params.add(new BasicNameValuePair(key, String.valueOf(value)));
	}

	public void append(String key,int value){
		params.add(new BasicNameValuePair(key, String.valueOf(value)));
	}

	public void append(String key,long value){
		params.add(new BasicNameValuePair(key, String.valueOf(value)));
	}

	/**
	 * Uses Java's double formatting, so 12345678.0 becomes "1.2345678E7" and 5.0 becomes "5.0",
	 * not "5".
	 */
	public void append(String key,double value){
		params.add(new BasicNameValuePair(key, String.valueOf(value)));
	}

	public List<NameValuePair> getParamList(){
		return params;
	}
}
