package com.belvilor.android.firebull.pay.content;

import android.text.TextUtils;

/**
 * Result string of an Alipay payment, of the form resultStatus={..};result={..};memo={..}.
 * resultStatus is 9000 paid, 8000 being confirmed, 6001 cancelled, anything else failed.
 */
public class AliPayResult {

    private String resultStatus;

    public AliPayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // The result part may hold ';' itself (JSON), so each part is looked up by its key and
        // read up to the closing brace that ends it.
        resultStatus = getValue(rawResult, "resultStatus");
    }

    private static String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = content.indexOf("}", start);
        return end < 0 ? content.substring(start) : content.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
