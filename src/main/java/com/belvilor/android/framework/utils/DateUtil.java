package com.belvilor.android.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 默认日期格式 (date only)
     */
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd";

    /**
     * Formats a time in milliseconds as "yyyy-MM-dd".
     */
    public static String formatDate(long time) {
        return formatDate(time, DEFAULT_PATTERN);
    }

    /**
     * Formats a time in milliseconds with the given SimpleDateFormat pattern, in the default time
     * zone.
     */
    public static String formatDate(long time, String pattern) {
        return formatDate(new Date(time), pattern);
    }

    /**
     * Formats a date with the given SimpleDateFormat pattern; a null date gives "".
     */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(StringUtil.isNull(pattern) ? DEFAULT_PATTERN : pattern,
                Locale.getDefault());
        return format.format(date);
    }

    /**
     * Today's key: the year followed by the day of the year, e.g. 5 February 2024 gives "202436".
     * It changes once a day.
     */
    public static String getYearConcatDay() {
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.get(Calendar.YEAR)) + calendar.get(Calendar.DAY_OF_YEAR);
    }
}
