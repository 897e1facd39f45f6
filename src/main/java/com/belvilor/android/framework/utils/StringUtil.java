package com.belvilor.android.framework.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 是否为空: null, "" and text made only of blanks all count as empty.
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 是否不为空
     */
    public static boolean isNotNull(String str) {
        return !isNull(str);
    }

    /**
     * The value itself when it is not empty, otherwise the default.
     */
    public static String getValueOrDefault(String value, String defaultValue) {
        return isNull(value) ? defaultValue : value;
    }

    /**
     * Joins the items with the separator, e.g. ["a","b"] with "," gives "a,b". Null items are
     * written as empty text; a null or empty collection gives "".
     */
    public static String join(Collection<?> items, String separator) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        Iterator<?> iterator = items.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            builder.append(item == null ? "" : item);
            if (iterator.hasNext() && separator != null) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /**
     * Joins array items the same way as join(Collection, String).
     */
    public static String join(Object[] items, String separator) {
        return items == null ? "" : join(java.util.Arrays.asList(items), separator);
    }

    /**
     * 时长格式化: milliseconds to "m:ss", or "h:mm:ss" from one hour on, e.g. 95000 gives "1:35".
     * Negative times show as "0:00".
     */
    public static String generateTime(long time) {
        long totalSeconds = Math.max(time, 0) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Base64 解码: decodes Base64 text into a UTF-8 string; empty or undecodable input gives "".
     */
    public static String getFromBase64(String str) {
        if (isNull(str)) {
            return "";
        }
        try {
            return new String(Base64.decode(str, Base64.DEFAULT), "UTF-8");
        } catch (IllegalArgumentException e) {
            LogUtil.e(e);
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e);
        }
        return "";
    }
}
