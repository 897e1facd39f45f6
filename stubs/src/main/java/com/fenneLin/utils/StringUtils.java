// Stand-in for the Ym SDK's string helpers (com.fenneLin.utils, not served here), as AdSdk uses
// them.
package com.fenneLin.utils;

public class StringUtils {

    /** Null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
