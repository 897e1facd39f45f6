package com.belvilor.android.firebull.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show them. Times are milliseconds since the epoch unless a method says
 * otherwise, and are read in the default time zone.
 */
public class DateHelper {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * Whole years from the birthday to today, e.g. born 2000-06-01 gives 19 on 2020-05-31 and 20
     * on 2020-06-01. A birthday in the future gives 0.
     */
    public static int getAge(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        if (birth.after(now)) {
            return 0;
        }
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    /**
     * A message time (milliseconds, as text) relative to now: "刚刚" under a minute, "5分钟前",
     * "3小时前" within 24 hours, "昨天" for the day before, "MM-dd" this year and "yyyy-MM-dd"
     * before. Text that is not a number is returned as it is, null as "".
     */
    public static String transTimeToString(String time) {
        if (time == null) {
            return "";
        }
        long millis;
        try {
            millis = Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return time;
        }
        long diff = System.currentTimeMillis() - millis;
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < 24 * HOUR) {
            return diff / HOUR + "小时前";
        }
        if (isYesterday(millis)) {
            return "昨天";
        }
        return format(millis, isThisYear(millis) ? "MM-dd" : "yyyy-MM-dd");
    }

    /**
     * A comment's time: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year and
     * "yyyy-MM-dd HH:mm" before.
     */
    public static String getChatTimeStr(long time) {
        if (isToday(time)) {
            return format(time, "HH:mm");
        }
        if (isYesterday(time)) {
            return "昨天 " + format(time, "HH:mm");
        }
        return format(time, isThisYear(time) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
    }

    /**
     * A conversation's last message time, given in SECONDS as the IM SDK reports it: "HH:mm"
     * today, "昨天" yesterday, "MM-dd" this year and "yyyy-MM-dd" before.
     */
    public static String getTimeStr(long timeSeconds) {
        long time = timeSeconds * 1000L;
        if (isToday(time)) {
            return format(time, "HH:mm");
        }
        if (isYesterday(time)) {
            return "昨天";
        }
        return format(time, isThisYear(time) ? "MM-dd" : "yyyy-MM-dd");
    }

    /**
     * The time in the given SimpleDateFormat pattern; 0 or less means unset and gives "".
     */
    public static String formatCreateTime(long time, String pattern) {
        if (time <= 0) {
            return "";
        }
        return format(time, pattern);
    }

    /**
     * Today at 12:00:00.000.
     */
    public static long dayOfYear12() {
        Calendar calendar = startOfToday();
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        return calendar.getTimeInMillis();
    }

    /**
     * Today at 24:00, i.e. the start of tomorrow.
     */
    public static long dayOfYear24() {
        Calendar calendar = startOfToday();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTimeInMillis();
    }

    private static Calendar startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    private static boolean isToday(long time) {
        return sameDay(time, 0);
    }

    private static boolean isYesterday(long time) {
        return sameDay(time, -1);
    }

    private static boolean sameDay(long time, int dayOffset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, dayOffset);
        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(time);
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean isThisYear(long time) {
        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(time);
        return Calendar.getInstance().get(Calendar.YEAR) == other.get(Calendar.YEAR);
    }
}
