/*
 * Masks the middle of a string with asterisks while keeping its start and end visible, using
 * repeat to build the run of asterisks.
 */
package com.huawei.hms.support.api.push.mask;

import android.text.TextUtils;

/**
 * 字符替换
 */
public abstract class StringMasker {
    
    public static String repeat(char ch, int length) {
        StringBuffer buf = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            buf.append(ch);
        }
        return buf.toString();
    }

    /**
     * 前后取25%的明文，剩50%替换成*，再加上25%的明文
     */
    public static String mask(String value) {
        String rVal = "";
        if (TextUtils.isEmpty(value)) {
            rVal = "";
        } else if (value.length() < 2) {
            rVal = value;
        } else {
            try {
                // 字符最少为2
                int beforLen = (int) Math.ceil(value.length() * 25 / 100d);
                // For length 8, beforLen is ceil(2.0)=2 and afterLen is ceil(4.0)=4, giving
                // "ab****gh"; for length 3 they are 1 and 2, leaving nothing after the stars.
                int afterLen = (int) Math.ceil(value.length() * 50 / 100d);

                String before = value.substring(0, beforLen);
                String after = value.substring(beforLen + afterLen);
                rVal = before + repeat('*', afterLen) + after;
            } catch (IndexOutOfBoundsException e) {
                rVal = "";
            }
        }
        return rVal;
    }
}
