/*
 * Static helpers around the WeChat open SDK: each method builds its own registered IWXAPI through
 * createWXAPI and sends a single request, either a mini program launch, a text or web page share,
 * or a login authorization. A false return from sendReq means the request never reached WeChat. In
 * that case the sharing and login methods show a toast and broadcast "action_share_fail". The
 * replies WeChat sends back later are handled by WXEntryActivity in this package, not by these
 * return values.
 */
package com.belvilor.android.firebull.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

/**
 * 微信相关
 *
 */
public class WXAgent {

	/**
	 * 创建微信API
	 * @return
	 */
	public static IWXAPI createWXAPI(){
		// Builds a new API object on the application context every time it is called and registers
		// the app id on it. Every other method here goes through this, so the id passed to the
		// factory and to registerApp must stay identical.
		IWXAPI iwxapi = WXAPIFactory.createWXAPI(Application.getInstance(), "YOUR_WX_APP_ID");
		iwxapi.registerApp("YOUR_WX_APP_ID");
		return iwxapi;
	}

	/**
	 * 判断微信是否安装并支持新版本API
	 * @return
	 */
	public static boolean isWXInstallAndSupport(){
		// Checks installation before API support, so an absent app gets the install toast and
		// never the upgrade toast. It returns true only when both checks pass.
		IWXAPI iwxapi = WXAgent.createWXAPI();
		if(!iwxapi.isWXAppInstalled()){
			CommonUtil.showToast(BullApplication.getInstance(), "请安装微信!", Toast.LENGTH_SHORT);
			return false;
		}
		if(!iwxapi.isWXAppSupportAPI()){
			CommonUtil.showToast(BullApplication.getInstance(), "请升级微信!", Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	/**
	 * 跳转微信小程序
	 */
	public static void jumpWxMimiProgram(String userName, String path){
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = userName;
		req.path = path;
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 0，正式；1,测试;2,体验
		IWXAPI api = WXAgent.createWXAPI();
		api.sendReq(req);
	}

	/**
	 * 发送数据到微信
	 * @param text
	 */
	public static boolean sendMsgTextToWx(String text, boolean timeline){
		try {

			WXTextObject textObj = new WXTextObject();
			textObj.text = text;

			WXMediaMessage msg = new WXMediaMessage(textObj);
			msg.description = text;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is the current time in milliseconds as a string, so sends made in
			// different milliseconds carry different ids.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// A true timeline posts to Moments (WXSceneTimeline); false sends into a chat
			// (WXSceneSession).
			req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			boolean isSuccess = createWXAPI().sendReq(req);
			if(!isSuccess){
				CommonUtil.showToast(BullApplication.getInstance(), "请安装微信或升级微信", Toast.LENGTH_SHORT);
				BullApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
			}
			return isSuccess;
		} catch (Exception e) {
			BullApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
			LogUtil.e(e);
		}
		return false;
	}

	/**
	 * 发送数据到微信
	 * @param title
	 * @param thumb
	 * @param desc
	 * @param url
	 * @param timeline true 朋友圈  false 朋友
	 * @return
	 */
	public static boolean sendMsgToWx(String title, Bitmap thumb, String desc,
			String url, boolean timeline) {

		// A null thumbnail ends the call at once with false, with no toast and no failure
		// broadcast, unlike the other failure paths.
		if(thumb == null){
			return false;
		}

		try {

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			// The thumbnail is always scaled to 150x150 with filtering, ignoring aspect ratio, so
			// a 300x200 bitmap is squeezed into a square.
			msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 150, 150, true));
			msg.description = desc;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = timeline ?SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			boolean isSuccess = createWXAPI().sendReq(req);
			if(!isSuccess){
				CommonUtil.showToast(BullApplication.getInstance(), "请安装微信或升级微信", Toast.LENGTH_SHORT);
				BullApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
			}
			return isSuccess;
		} catch (Exception e) {
			BullApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
			LogUtil.e(e);
		}

		return false;
	}

	/**
	 * 请求授权登录
	 */
	public static void sendRequestAuth() {
		SendAuth.Req req = new SendAuth.Req();
		// The outcome arrives in WXEntryActivity.onResp as a SendAuth.Resp. On success it becomes
		// the "action_wx_login_success" broadcast carrying the returned code.
		req.scope = "snsapi_userinfo";
		req.state = "waqu_auth";
		boolean isSuccess = WXAgent.createWXAPI().sendReq(req);
		if(!isSuccess){
			BullApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
			CommonUtil.showToast(BullApplication.getInstance(), "请安装微信或升级微信", Toast.LENGTH_SHORT);
		}
	}
}
