package com.belvilor.android.firebull.utils;

import com.belvilor.android.framework.utils.CommonUtil;

/**
 * MD5 for request signs.
 */
public class Md5Util {

    /**
     * The MD5 of the UTF-8 bytes as 32 lowercase hex digits ("" for null).
     */
    public static String getMD5(String str) {
        return CommonUtil.getMd5String(str);
    }
}
