// Stand-in for the Sina Weibo SDK (old auth API, not served here): the Weibo client is taken as
// installed and the user as granting. authorize answers onComplete on the main thread with the values
// Oauth2AccessToken.parseAccessToken reads: a uid fixed per app key and a fresh token that starts with
// "2.00" and that uid (so the Weibo API's stand-in knows the token's user). The answer goes straight to
// the listener, so authorizeCallBack has nothing left to deliver.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.nio.charset.Charset;
import java.util.UUID;

public class SsoHandler {

    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        if (listener == null) {
            return;
        }
        long uidNumber = UUID.nameUUIDFromBytes(("weibo:" + authInfo.getAppKey()).getBytes(Charset.forName("UTF-8")))
                .getMostSignificantBits() & 0xffffffffL;
        final Bundle values = new Bundle();
        String uid = String.valueOf(1000000000L + uidNumber % 9000000000L);
        values.putString("uid", uid);
        values.putString("access_token", "2.00" + uid + UUID.randomUUID().toString().replace("-", ""));
        values.putString("refresh_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "2592000");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
