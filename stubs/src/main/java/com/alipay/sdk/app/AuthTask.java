// Stand-in for the Alipay SDK (not served here): sign-in. authV2 blocks like the real call and answers a
// granted authorisation (resultStatus 9000, result with result_code=200 and a fresh auth_code) for the
// app id and target id of the auth string it was given.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> answer = new HashMap<>();
        if (TextUtils.isEmpty(authInfo)) {
            answer.put("resultStatus", "4000");
            answer.put("result", "");
            answer.put("memo", "授权信息为空");
            return answer;
        }
        Map<String, String> info = PayTask.parse(authInfo);
        String appId = info.get("app_id") == null ? "" : info.get("app_id");
        String scope = info.get("scope") == null ? "kuaijie" : info.get("scope");
        UUID user = UUID.nameUUIDFromBytes(("alipay:" + appId).getBytes(Charset.forName("UTF-8")));
        String userId = String.format(Locale.US, "2088%012d", (user.getLeastSignificantBits() & Long.MAX_VALUE) % 1000000000000L);
        String result = "success=true&result_code=200&app_id=" + appId
                + "&auth_code=" + UUID.randomUUID().toString().replace("-", "")
                + "&scope=" + scope
                + "&alipay_open_id=" + user.toString().replace("-", "")
                + "&user_id=" + userId
                + "&target_id=" + (info.get("target_id") == null ? "" : info.get("target_id"));
        answer.put("resultStatus", "9000");
        answer.put("result", result);
        answer.put("memo", "");
        return answer;
    }
}
