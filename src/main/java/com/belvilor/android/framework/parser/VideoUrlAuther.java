/*
 * Requests play addresses for a Parseable from the auth server and writes the chosen one into a
 * VideoResolu. parse builds a signed URL in auth, fetches it on the caller's thread, and keeps the
 * decoded PlayUrlsContent in mContent. It then picks an entry by quality label and index and
 * reports the outcome to Analytics. parseByType reads mContent without any request, so it only
 * sees data left by an earlier parse on the same instance.
 */
package com.belvilor.android.framework.parser;

import android.text.TextUtils;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.RequestService;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.PlayUrl;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.CoreUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.net.URL;
import java.util.ArrayList;

public class VideoUrlAuther{

	/**
	 * Last decoded server response, shared by parse and parseByType; reset to null at the start of
	 * each parse.
	 */
	public PlayUrlsContent mContent;
	

	// 生成认证key
	private String generateAuthKey(long timestamp, String clientType, String versionName, String appName, String path) {
		
		// The device MAC address and package name are mixed into the key along with the request
		// path.
		return CoreUtil.as(timestamp, DeviceUtil.getMacAddress(),
				clientType, versionName, appName, Application.getInstance().getPackageName(), path);
	}

	/**
	 * 认证
	 */
	private void auth(Parseable parseable){
		
		long timestamp = System.currentTimeMillis() / 1000;
		
		// Any client tag other than "general_video" is sent as "vertical_app", both in the query
		// and in the signatures.
		String appName = "general_video".equals(Config.CLIENT_TAG) ? Config.CLIENT_TAG : "vertical_app";
		
		// 生成url
		StringBuilder builder = new StringBuilder(Config.getAuthUrl());		
		builder.append(parseable.getParseSource()).append(parseable.getParseId());		
		builder.append("?");
		builder.append("platform=").append(Config.PLATFORM);
		builder.append("&");
		builder.append("appVersion=").append(Config.getVn());
		builder.append("&");
		builder.append("appName=").append(appName);
		builder.append("&");
		builder.append("partner=").append(Config.PARTNER_ID);
		builder.append("&");
		builder.append("ts=").append(timestamp);
		builder.append("&");
		// sid carries the MAC address, the same value that is folded into ak.
		builder.append("sid=").append(DeviceUtil.getMacAddress());

		try{
			builder.append("&");
			builder.append("ak=");
			// The URL is parsed before the key is appended, but only its path feeds the key, so
			// the trailing "ak=" does not affect it; if parsing throws, the parameter stays with
			// no value.
			URL url = new URL(builder.toString());			
			builder.append(generateAuthKey(timestamp, Config.PLATFORM,
					Config.getVn(), appName, url.getPath()));
		}catch(Exception ex){
			LogUtil.e(ex);
		}
		
		// Without a key the sign uses empty strings for both extras. With a key, uid is added only
		// for a logged-in user with a non-empty id, and that same uid, possibly empty, is signed.
		if (TextUtils.isEmpty(parseable.getVK())) {
			builder.append("&");
			builder.append("sign=").append(generateSign(timestamp, Config.PLATFORM, Config.getVn(), parseable.getParseId(), appName));
		}
		else {
			String uid = "";
			if (Session.getInstance().isLogined()) {
				uid = Session.getInstance().getCurUserInfo().uid;
			}
			if (!TextUtils.isEmpty(uid)) {
				builder.append("&");
				builder.append("uid=").append(uid);
			}
			builder.append("&");
			builder.append("sign=").append(generateSign(timestamp, Config.PLATFORM, Config.getVn(), parseable.getParseId(), appName, parseable.getVK(), uid));
		}
		
		String url = builder.toString();
		
		LogUtil.d("------- url: " + url);
		
		// Blocking fetch; the JSON body becomes mContent, which parse reads right after auth
		// returns.
		String content = RequestService.getInstance().getSync(url);
		mContent = JsonUtil.fromJson(content, PlayUrlsContent.class);		
	}

	//生成签名
	private String generateSign(long timestamp, String clientType, String versionName, String wid, String appName) {
		return CoreUtil.ps(timestamp, clientType, versionName, appName, wid, "", "");
	}

	//解析分析，用于数据分析中观察解析是否正常
	public void analyticsParse(Parseable parseable, int sucOrFail, String resolution, boolean isCall, int fileType, long sequenceId, long costTime, String sourceHost, int windex) {
		// When isCall is false, ZeromVideo items report nothing; pd records "p" for calls and "d"
		// otherwise.
		if (!isCall && parseable instanceof ZeromVideo) {//0度推荐默认都解析
			return;
		}
		Analytics.getInstance().event("pup", "wid:" + parseable.getParseId(), "ft:" + fileType, "ru:" + resolution, "index:" + windex,
				"r:" + sucOrFail, "pd:" + (isCall ? "p" : "d"), "seq:" + sequenceId, "tm:" + costTime, "h:" + sourceHost);
	}

	/**
	 * 直接给定一个清晰度，获取对应的url。
	 */
	public void parse(Parseable parseable, VideoResolu resolu, boolean isCall) {
		// The pstep and pfail events track progress only for calls: step 0 on entry, failstep 0
		// when offline, step 1 once connected.
		if (isCall) {//增加统计点，统计解析开始
			Analytics.getInstance().event("pstep", "wid:" + parseable.getParseId(), "seq:" + parseable.getSequenceId(), "step:0");
		}
		
		// Being offline stops only a call; with isCall false the request is still attempted.
		if (isCall && !NetworkUtil.isConnected(Application.getInstance())) {
			Analytics.getInstance().event("pfail", "wid:" + parseable.getParseId(), "seq:"+ parseable.getSequenceId(), "failstep:0", "finfo:none");
			return;
		}
		if (isCall) {//网络连通性增加打点
			Analytics.getInstance().event("pstep", "wid:" + parseable.getParseId(), "seq:" + parseable.getSequenceId(), "step:1");
		}
		
		if (resolu == null) {
			return;
		}
		// Cleared first so a response from an earlier parse is never matched against this resolu.
		mContent = null;
		auth(parseable);		
		// index must fit sd even when a higher quality is requested, because sd is the fallback.
		// Example: resolu "super", index 1, hd2 with one entry; the hd2 check fails, HIGH does not
		// match "super", so the label becomes "normal" and sd[1] is used.
		if(mContent != null && mContent.success && mContent.sd != null && resolu.index < mContent.sd.size()){
			if(VideoResolu.SUPER.equals(resolu.resolu) && !CommonUtil.isEmpty(mContent.hd2) && resolu.index < mContent.hd2.size()){
				resolu.playUrl = mContent.hd2.get(resolu.index);
			}
			else if(VideoResolu.HIGH.equals(resolu.resolu) && !CommonUtil.isEmpty(mContent.hd) && resolu.index < mContent.hd.size()){
				resolu.playUrl = mContent.hd.get(resolu.index);
			}
			else {
				resolu.resolu = VideoResolu.NORMAL;
				resolu.playUrl = mContent.sd.get(resolu.index);
			}
			resolu.resoluType = resolu.playUrl.type;

			resolu.hasSelfMark = resolu.playUrl.hasSelfMark;
			analyticsParse(parseable, 1, resolu.resolu, isCall, resolu.resoluType, parseable.getSequenceId(), 0,
					"", resolu.index);
		}
		else{
			analyticsParse(parseable, 0, resolu.resolu, isCall, resolu.resoluType, parseable.getSequenceId(), 0,
					"", resolu.index);
		}
		if(mContent != null){
			// Lists the quality labels the response offers, in the order normal, high, super; left
			// untouched when there is no response.
			resolu.urls = new ArrayList<String>(3);
			if(!CommonUtil.isEmpty(mContent.sd)){
				resolu.urls.add(VideoResolu.NORMAL);
			}
			if(!CommonUtil.isEmpty(mContent.hd)){
				resolu.urls.add(VideoResolu.HIGH);
			}
			if(!CommonUtil.isEmpty(mContent.hd2)){
				resolu.urls.add(VideoResolu.SUPER);
			}
		}
		if(mContent != null) {
			resolu.message = mContent.msg;
		}
	}
	
	/**
	 * 直接给定一个清晰度，获取对应的url。
	 */
	public void parseByType(Parseable parseable, VideoResolu resolu, boolean isCall) {
		// Reuses mContent from the last parse without a new request; playUrl is cleared first so a
		// failed lookup leaves it null.
		if (resolu == null) {
			return;
		}
		resolu.playUrl = null;
		if (mContent != null && mContent.success && mContent.sd != null && resolu.index < mContent.sd.size()) {
			// Here "super" is served from the hd list and every other label from sd, and
			// resolu.resolu is not rewritten.
			if (VideoResolu.SUPER.equals(resolu.resolu) && !CommonUtil.isEmpty(mContent.hd) && resolu.index < mContent.hd.size()) {
				resolu.playUrl = mContent.hd.get(resolu.index);
			} else {
				resolu.playUrl = mContent.sd.get(resolu.index);
			}
			resolu.resoluType = resolu.playUrl.type;
			
			resolu.hasSelfMark = resolu.playUrl.hasSelfMark;		
			analyticsParse(parseable, 1, resolu.resolu, isCall, resolu.resoluType, parseable.getSequenceId(), 0,
					"", resolu.index);
		}
		else {
			analyticsParse(parseable, 0, resolu.resolu, isCall, resolu.resoluType, parseable.getSequenceId(), 0,
					"", resolu.index);
		}
	}

	
	//生成签名（增加vk）
	private String generateSign(long timestamp, String clientType, String versionName, String wid, String appName,
			String vk, String uid) {
		// wid and appName swap places in the call to CoreUtil.ps, and the key gets the "wq"
		// prefix.
		return CoreUtil.ps(timestamp, clientType, versionName, appName, wid, "wq" + vk, uid);
	}

}
