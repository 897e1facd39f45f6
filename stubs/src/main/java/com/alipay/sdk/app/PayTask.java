// Stand-in for the Alipay SDK (not served here): billing. pay blocks like the real call and answers
// unpaid (status 6001, the user left the cashier) unless a test has called setPaid(true), then paid
// (status 9000) for the order it was given. The answer has the resultStatus={..};result={..};memo={..} form.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PayTask {

    private static volatile boolean sPaid;

    public PayTask(Activity activity) {
    }

    /** Test hook: whether payments come back paid instead of cancelled. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (TextUtils.isEmpty(orderInfo)) {
            return "resultStatus={4000};result={};memo={订单信息为空}";
        }
        if (!sPaid) {
            return "resultStatus={6001};result={};memo={用户中途取消}";
        }
        Map<String, String> order = parse(orderInfo);
        String outTradeNo = order.get("out_trade_no");
        String amount = order.get("total_amount");
        String biz = order.get("biz_content");
        if (biz != null) {
            try {
                JSONObject content = new JSONObject(biz);
                outTradeNo = content.optString("out_trade_no", outTradeNo);
                amount = content.optString("total_amount", amount);
            } catch (JSONException ignored) {
                // an order string without JSON biz_content keeps the plain fields
            }
        }
        JSONObject response = new JSONObject();
        try {
            response.put("code", "10000");
            response.put("msg", "Success");
            response.put("app_id", order.get("app_id"));
            response.put("out_trade_no", outTradeNo);
            response.put("trade_no", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                    + String.format(Locale.US, "%08d", (System.nanoTime() / 1000) % 100000000L));
            response.put("total_amount", amount);
            response.put("charset", "utf-8");
            response.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            String result = new JSONObject().put("alipay_trade_app_pay_response", response).toString();
            return "resultStatus={9000};result={" + result + "};memo={}";
        } catch (JSONException e) {
            return "resultStatus={4000};result={};memo={" + e.getMessage() + "}";
        }
    }

    /** key=value&... with URL-encoded (or quoted) values. */
    static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
                // keep the raw value
            }
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            map.put(pair.substring(0, eq), value);
        }
        return map;
    }
}
