/*
 * Default SDK callback for authorization results. On completion it stores the openid, access token
 * and an absolute expiry time in preferences. Errors and cancellations are only logged.
 */
package com.belvilor.android.firebull.tencent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import org.json.JSONObject;

public class BaseUiListener implements IUiListener {
    @Override
    public void onComplete(Object response) {
        JSONObject jsonResponse = (JSONObject) response;
        if (null == jsonResponse) {
            return;
        }
        LogUtil.d("------------ onComplete");
        PrefsUtil.saveCommonStringPrefs("tencent_openid", jsonResponse.optString("openid"));
        PrefsUtil.saveCommonStringPrefs("tencent_access_token", jsonResponse.optString("access_token"));
        // Turns expires_in seconds into an absolute time in milliseconds; "7776000" gives now +
        // 7,776,000,000 ms. When the value is empty, the stored expiry is the current time. A
        // non-numeric value throws NumberFormatException.
        long expiresTime = StringUtil.isNull(jsonResponse.optString("expires_in")) ? 0 : (Long.parseLong(jsonResponse.optString("expires_in")) * 1000);
        PrefsUtil.saveCommonLongPrefs("tencent_expires_in", System.currentTimeMillis() + expiresTime);
    }

    @Override
    public void onError(UiError uiError) {
        LogUtil.d("----onError----" + uiError.errorCode + ", msg:" + uiError.errorMessage + ", detail:" + uiError.errorDetail);
    }

    @Override
    public void onCancel() {
        LogUtil.d("-----onCancel-----");
    }
}
