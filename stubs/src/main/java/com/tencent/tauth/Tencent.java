// Stand-in for the QQ Connect SDK (not served here): the QQ client is taken as installed. login grants
// a token and an openid (fixed per app id) and answers the listener with the JSON the real client
// returns; shares complete. Answers come on the main thread straight to the listener, so nothing
// arrives through onActivityResultData / handleResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.UUID;

public class Tencent {

    private static final String EXPIRES_IN = "7776000";

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Results are handed to the listeners directly; there is never one waiting in an activity result. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        // Every sign-in under one app id yields this same openid, so all users look like one
        // account, while the real openid differs per user.
        final String openId = UUID.nameUUIDFromBytes(("qq:" + token.getAppId()).getBytes(Charset.forName("UTF-8")))
                .toString().replace("-", "").toUpperCase();
        // The access token is random, so QQ's servers reject any API call made with it, unlike a
        // token from the real client.
        final String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        token.setAccessToken(accessToken, EXPIRES_IN);
        token.setOpenId(openId);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("ret", 0);
                    json.put("openid", openId);
                    json.put("access_token", accessToken);
                    json.put("pay_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
                    json.put("expires_in", EXPIRES_IN);
                    json.put("msg", "");
                    listener.onComplete(json);
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
        return 0;
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return true;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        int type = params == null ? 0 : params.getInt("req_type", 1);
        boolean ok = params != null && (type == 5 ? !TextUtils.isEmpty(params.getString("imageLocalUrl"))
                : !TextUtils.isEmpty(params.getString("targetUrl")));
        answerShare(ok, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerShare(params != null && !TextUtils.isEmpty(params.getString("targetUrl")), listener);
    }

    private static void answerShare(final boolean ok, final IUiListener listener) {
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!ok) {
                    listener.onError(new UiError(-6, "invalid share params", null));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("ret", 0));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
    }
}
