// Stand-in for the Sina Weibo SDK (old auth API, not served here): listener of an authorisation.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    /** values holds uid, access_token, expires_in (seconds, as a string) and refresh_token. */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
