/*
 * Base for a web page's JavaScript bridge. Only getToken and toast carry @JavascriptInterface
 * here. Subclasses must supply login and onGetShareData. Every other hook is an empty default or
 * returns null or 0 until a subclass overrides it for its screen.
 */
package com.belvilor.android.firebull.utils;

import android.webkit.JavascriptInterface;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

public abstract class WaquBridge {

    public abstract void login();

    @JavascriptInterface
    public String getToken() {
        UserInfo info = Session.getInstance().getCurUserInfo();
        // The page gets an empty string, not null, when there is no user or isSidUser is true, so
        // only a regular logged-in user's token goes out.
        return info == null || info.isSidUser() ? "" : info.token;
    }

    public void openWallet() {
    }

    @JavascriptInterface
    public void toast(String message) {
        // Messages that StringUtil.isNotNull rejects are dropped without a toast.
        if (StringUtil.isNotNull(message)) {
            CommonUtil.showToast(message);
        }
    }

    public void closeWebview() {
    }

    public void webBuy(String title, String orderId) {
    }

    public void consumeDiamond(int count) {
    }

    public void bankSuccess(String type) {
    }

    public void refreshPrePage() {
    }

    public void shareFriend(String wxUrl, String timelineUrl, String friendImgUrl, String timelineImgUrl, String isShowTemplate) {
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public String getAk(long time) {
        return null;
    }

    public void bindPhone() {
    }

    public void copyContent(String content) {
    }

    public void openTask(String task, String jumpUrl) {
    }

    public void rewardVideoAd() {
    }

    public void openAnchorView(String content) {
    }

    public void openGiftPackage() {
    }

    public void downloadApp(String url) {
    }

    /**
     * Returns 0 for every app name unless a subclass reports a real status.
     */
    public int getAppStatus(String appname) {
        return 0;
    }

    public void openNetEase(String smsInfo) {
    }

    public void openWeapp(String appId, String id) {
    }

    public abstract void onGetShareData(String title, String shareText, String from, String image, String taskType, String loadType);

    public void joinTelegramOrBiyong() {
    }

    public void uploadFile(int type, int count) {
    }

    public void openPage(String openType, String pageUrl) {
    }

    public void getNewBag() {
    }

    public void openShareList() {
    }

    public void invite() {
    }

    public void share(int[] wechatTypes, int shareType,  String shareWebUrl, String shareImageUrl, String shareTitle, String shareDesc) {
    }
}
