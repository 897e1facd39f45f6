/*
 * Runs WeChat sign-in and reports the result to an OnAuthListener. auth records the activity and
 * listener, registers LoginReceiver for local broadcasts, and asks WXAgent to start the request.
 * LoginReceiver turns the success broadcast's code into an AuthUserInfo that carries the code as
 * its token, or reports failure, then unregisters itself. A second path, getAccessTokenByCode,
 * sends the code to the token URL, stores the tokens, fetches the user profile, and passes the
 * JSON to callBack. callBack parses the profile, stores it, and reports success.
 */
package com.belvilor.android.firebull.account.auth.thirdparty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.account.auth.AuthUserInfo;
import com.belvilor.android.firebull.account.auth.IAuth;
import com.belvilor.android.firebull.account.auth.OnAuthListener;
import com.belvilor.android.firebull.account.auth.SimpleHttpClient;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.firebull.wxapi.WXAgent;
import com.belvilor.android.framework.lib.RequestService;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;

public class WeixinAuth implements IAuth{


    /**
     * Preference keys for the stored profile and tokens; the two expire keys hold absolute times
     * in milliseconds.
     */
    public static final String SAVE_WX_OPEN_ID = "save_wx_open_id";
    public static final String SAVE_WX_NIKE_NAME = "save_wx_nike_name";
    public static final String SAVE_WX_AVATAR = "save_wx_avatar";
    public static final String SAVE_WX_UNIONID = "save_wx_unionid";
    public static final String SAVE_WX_ACCESS_TOKEN = "save_wx_access_token";
    public static final String SAVE_WX_ACCESS_TOKEN_EXPIRE = "save_wx_access_token_expire";
    public static final String SAVE_WX_REFRESH_TOKEN = "save_wx_refresh_token";
    public static final String SAVE_WX_REFRESH_TOKEN_EXPIRE = "save_wx_refresh_token_expire";
    /**
     * Each base URL ends in "?" so query parameters can be appended directly.
     */
    public static final String TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?";
    public static final String USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo?";
    public static final String REFRESH_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/refresh_token?";

    /**
     * Shared by the receiver, the background task and callBack; auth sets them, and each report
     * goes to the most recent listener.
     */
    public OnAuthListener mListener;
    public Activity mActivity;
    public LoginReceiver mReceiver;

    public static WeixinAuth mInstance;

    public synchronized static WeixinAuth getInstance() {
        if (mInstance == null) {
            mInstance = new WeixinAuth();
        }
        return mInstance;
    }

    /**
     * The receiver is registered before the request is sent so it is already listening when a
     * result broadcast arrives.
     */
    @Override
    public void auth(Activity activity, OnAuthListener listener) {
        mActivity = activity;
        mListener = listener;
        registerReceiver();
        WXAgent.sendRequestAuth();
    }

    /**
     * Reuses one LoginReceiver and subscribes it to both the success and cancel actions.
     */
    private void registerReceiver() {
        if (mReceiver == null) {
            mReceiver = new LoginReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_wx_login_success");
        filter.addAction("action_wx_login_cancel");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, filter);
    }

    /**
     * Errors from unregistering are logged, not thrown, so onReceive always completes.
     */
    private void unRegisterReceiver() {
        if (mReceiver == null) {
            return;
        }
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Removes the stored name, avatar, open id and token keys locally; no network call is made.
     */
    @Override
    public void unAuth() {
        PrefsUtil.deleteCommonKey(SAVE_WX_NIKE_NAME);
        PrefsUtil.deleteCommonKey(SAVE_WX_AVATAR);
        PrefsUtil.deleteCommonKey(SAVE_WX_OPEN_ID);
        PrefsUtil.deleteCommonKey(SAVE_WX_ACCESS_TOKEN);
        PrefsUtil.deleteCommonKey(SAVE_WX_ACCESS_TOKEN_EXPIRE);
        PrefsUtil.deleteCommonKey(SAVE_WX_REFRESH_TOKEN);
        PrefsUtil.deleteCommonKey(SAVE_WX_REFRESH_TOKEN_EXPIRE);
    }

    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or an unknown action reports nothing, but the receiver still
            // unregisters below.
            if (intent != null && "action_wx_login_success".equals(intent.getAction())) {
                String code = intent.getStringExtra("code");
                if (StringUtil.isNotNull(code)) {
                    if (mListener != null) {
                      AuthUserInfo info = new AuthUserInfo();
                      info.type = "02";
                      // The token slot carries the one-time authorization code, not an access
                      // token.
                      info.token = code;
                      mListener.authSuccess(info);
                    }
                } else {
                    if (mListener != null) {
                        // A success broadcast without a code and a cancel broadcast both report
                        // code 100.
                        mListener.authFail(100);
                    }
                }
            } else if (intent != null && "action_wx_login_cancel".equals(intent.getAction())) {
                if (mListener != null) {
                    mListener.authFail(100);
                }
            }
            // Unregistering after the first broadcast means each auth call handles exactly one
            // result.
            unRegisterReceiver();
        }
    }


    @SuppressLint("StaticFieldLeak")
	private void getAccessTokenByCode(String code) {
        new AsyncTask<String, Void, String>() {
            public ProgressDialog dialog = null;

            // Joins appid, secret, code and the fixed grant type into one GET query; the code is
            // appended without URL encoding.
            private String getAccessTokenUrl(String code) {
                StringBuilder token_URL = new StringBuilder();
                token_URL.append(TOKEN_URL);
                token_URL.append("appid=").append("YOUR_WX_APP_ID");
                token_URL.append("&");
                token_URL.append("secret=").append("YOUR_WX_APP_SECRET");
                token_URL.append("&");
                token_URL.append("code=").append(code);
                token_URL.append("&");
                token_URL.append("grant_type=authorization_code");
                return token_URL.toString();
            }

            @Override
            public void onPreExecute() {
                if (mActivity == null || mActivity.isFinishing()) {
                    // Cancelling before the work starts means onPostExecute and callBack are never
                    // reached, so the listener receives no result.
                    this.cancel(true);
                } else {
                	dialog = MProgressDialog.dialog(mActivity, "正在获取用户信息...");
                }
            }

            @Override
            public String doInBackground(String... params) {
                // params[0] is the code passed to execute.
                return getAccessTokenInThread(getAccessTokenUrl(params[0]));
            }

            @Override
            public void onPostExecute(String result) {
                // The dialog is dismissed only while the activity is alive; callBack runs either
                // way.
                if (dialog != null && mActivity != null && !mActivity.isFinishing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                callBack(result);
            }
        }.execute(code);
    }

    /**
     * Blocking HTTP call; returns the profile JSON, or null when the token response cannot be
     * parsed or lacks an access token.
     */
    private String getAccessTokenInThread(String url) {
        String content = RequestService.getInstance().getSync(url);
        // Only logs whether content arrived, not the content itself.
        LogUtil.d("access token ---> " + (content == null ? "null" : "received"));
        WXAccessTokenContent wxAccessToken = JsonUtil.fromJson(content, WXAccessTokenContent.class);
        String json = null;
        if (wxAccessToken != null && !StringUtil.isNull(wxAccessToken.access_token)) {
            PrefsUtil.saveCommonStringPrefs(SAVE_WX_ACCESS_TOKEN, wxAccessToken.access_token);
            // expires_in is in seconds: 7200 becomes now + 7,200,000 ms.
            PrefsUtil.saveCommonLongPrefs(SAVE_WX_ACCESS_TOKEN_EXPIRE, System.currentTimeMillis() + wxAccessToken.expires_in * 1000);
            PrefsUtil.saveCommonStringPrefs(SAVE_WX_REFRESH_TOKEN, wxAccessToken.refresh_token);
            // The refresh token gets a fixed 30-day expiry, 2,592,000,000 ms. The L suffix keeps
            // the product in long, since that value exceeds the int maximum of 2,147,483,647.
            PrefsUtil.saveCommonLongPrefs(SAVE_WX_REFRESH_TOKEN_EXPIRE, System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000);
            json = getUserInfoInThread(wxAccessToken.access_token, wxAccessToken.openid);
        }
        return json;
    }

    /**
     * Makes a GET to the userinfo URL with the token and open id; an IOException is logged and
     * null is returned, which callBack reports as code 102.
     */
    private String getUserInfoInThread(String accessToken, String openId) {
        StringBuilder builder = new StringBuilder();
        builder.append(USER_INFO_URL);
        builder.append("access_token=");
        builder.append(accessToken);
        builder.append("&");
        builder.append("openid=");
        builder.append(openId);
        AbstractHttpClient client = new SimpleHttpClient().prepare();
        String json = null;
        HttpGet get = new HttpGet(builder.toString());
        get.setHeader("charset", "UTF-8");
        try {
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            json = EntityUtils.toString(entity, "UTF-8");
        } catch (IOException e) {
            LogUtil.e(e);
        } finally {
            // Shutting down in finally frees the connection manager of this single-use client on
            // success and failure alike.
            client.getConnectionManager().shutdown();
        }
        return json;
    }

    /**
     * Field names match the keys of the token response so JsonUtil can fill them.
     */
    private class WXAccessTokenContent {
        @Expose
        public String access_token;
        @Expose
        public long expires_in;
        @Expose
        public String refresh_token;
        @Expose
        public String openid;

        public WXAccessTokenContent() {
        }
    }


    /**
     * Field names match the keys of the userinfo response; headimgurl becomes the avatar.
     */
    private class WXUser {
        @Expose
        public String nickname;
        @Expose
        public String openid;
        @Expose
        public String headimgurl;
        @Expose
        public String unionid;

        public WXUser() {
        }
    }

    /**
     * Empty or null JSON reports code 102; JSON that fails to parse or lacks an open id reports
     * code 101.
     */
    private void callBack(String result) {
        LogUtil.d("weixin login result ---> " + result);
        if (StringUtil.isNull(result)) {
            if (mListener != null) {
                mListener.authFail(102);
            }
        } else {
            WXUser user = JsonUtil.fromJson(result, WXUser.class);
            if (user == null || StringUtil.isNull(user.openid)) {
                if (mListener != null) {
                    mListener.authFail(101);
                }
            } else {
                if (mListener != null) {
                    // The profile is stored only when a listener exists to receive it.
                    PrefsUtil.saveCommonStringPrefs(SAVE_WX_OPEN_ID, user.openid);
                    PrefsUtil.saveCommonStringPrefs(SAVE_WX_NIKE_NAME, user.nickname);
                    PrefsUtil.saveCommonStringPrefs(SAVE_WX_AVATAR, user.headimgurl);
                    PrefsUtil.saveCommonStringPrefs(SAVE_WX_UNIONID, user.unionid);
                    // The unionid and token expiry are read back from preferences; the unionid was
                    // saved just above, and the expiry was saved by getAccessTokenInThread.
                    AuthUserInfo info = new AuthUserInfo("02", user.openid, user.nickname, user.headimgurl,
                            PrefsUtil.getCommonStringPrefs(SAVE_WX_ACCESS_TOKEN, ""), "", PrefsUtil.getCommonStringPrefs(SAVE_WX_UNIONID, ""),
                            PrefsUtil.getCommonLongPrefs(SAVE_WX_ACCESS_TOKEN_EXPIRE, 0));
                    mListener.authSuccess(info);
                }
            }
        }
    }

}
