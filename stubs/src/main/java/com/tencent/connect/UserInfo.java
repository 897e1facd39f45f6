// Stand-in for the QQ Connect SDK (not served here): the user-profile API. With a valid login it answers
// a profile for the token's openid; there is no QQ server here, so the profile is made from the openid
// (without avatar URLs, so nothing points at an outside host).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** Answers onComplete with the profile JSON on the main thread, or onError when not signed in. */
    public void getUserInfo(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || !token.isSessionValid()) {
                    listener.onError(new UiError(100030, "token invalid", "not signed in or token expired"));
                    return;
                }
                String openId = token.getOpenId();
                try {
                    JSONObject profile = new JSONObject();
                    profile.put("ret", 0);
                    profile.put("msg", "");
                    profile.put("nickname", "QQ" + openId.substring(Math.max(0, openId.length() - 6)));
                    profile.put("gender", "男");
                    listener.onComplete(profile);
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
    }
}
