/*
 * Sets the default time zone to Asia/Shanghai before each test and restores the saved zone
 * afterwards, so the fixed instant and all day boundaries are read in that zone. It checks fixed
 * patterns and the empty text for zero, then relative texts for recent times. It also checks
 * labels for yesterday and today built from startOfToday, ages counted in whole years, and today's
 * noon and the next midnight.
 */
package com.belvilor.android.firebull.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DateHelper's texts as the wallet, message, comment, IM, profile and auction screens show them. */
@RunWith(RobolectricTestRunner.class)
public class DateHelperTest {
    private static final long FIXED = 1000000000000L; // 2001-09-09 09:46:40 in Shanghai
    private static final long MINUTE = 60000L;
    private TimeZone saved;

    @Before
    public void setZone() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    /**
     * Midnight today in the default zone, the reference point for the yesterday and today cases.
     */
    private static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void fixedTimesInTheirPatternsAndImTimesInSeconds() {
        assertEquals("2001-09-09 09:46:40", DateHelper.formatCreateTime(FIXED, "yyyy-MM-dd HH:mm:ss"));
        assertEquals("2001年09月09日", DateHelper.formatCreateTime(FIXED, "yyyy年MM月dd日"));
        // A time of zero gives an empty string rather than a formatted date.
        assertEquals("", DateHelper.formatCreateTime(0, "yyyy-MM-dd HH:mm:ss"));
        assertEquals("2001-09-09", DateHelper.transTimeToString(String.valueOf(FIXED)));
        assertEquals("2001-09-09 09:46", DateHelper.getChatTimeStr(FIXED));
        // getTimeStr takes seconds, so the fixed milliseconds are divided by 1000.
        assertEquals("2001-09-09", DateHelper.getTimeStr(FIXED / 1000));
    }

    @Test
    public void recentTimesAreRelative() {
        long now = System.currentTimeMillis();
        // Thirty seconds ago reads 刚刚.
        assertEquals("刚刚", DateHelper.transTimeToString(String.valueOf(now - 30000)));
        // Just over 5 minutes ago reads 5分钟前, and just over 180 minutes ago reads 3小时前.
        assertEquals("5分钟前", DateHelper.transTimeToString(String.valueOf(now - 5 * MINUTE - 1000)));
        assertEquals("3小时前", DateHelper.transTimeToString(String.valueOf(now - 180 * MINUTE - 1000)));
        long yesterday = startOfToday() - 60 * MINUTE; // 23:00 yesterday
        // Exactly 24 hours before today's midnight is still 昨天 for transTimeToString.
        assertEquals("昨天", DateHelper.transTimeToString(String.valueOf(startOfToday() - 24 * 60 * MINUTE)));
        assertEquals("昨天 23:00", DateHelper.getChatTimeStr(yesterday));
        // A time from today shows only the hour and minute.
        assertEquals("00:01", DateHelper.getChatTimeStr(startOfToday() + MINUTE));
        assertEquals("00:01", DateHelper.getTimeStr((startOfToday() + MINUTE) / 1000));
        assertEquals("昨天", DateHelper.getTimeStr(yesterday / 1000));
    }

    @Test
    public void ageCountsWholeYearsAndAuctionMarksAreNoonAndMidnight() {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -20);
        // A birthday exactly 20 years ago counts 20; moved one day later it counts 19, since the
        // 20th birthday has not come yet.
        assertEquals(20, DateHelper.getAge(birthday.getTime()));
        birthday.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(19, DateHelper.getAge(birthday.getTime()));

        // dayOfYear12 is today at 12:00 and dayOfYear24 is the following midnight, both in
        // milliseconds.
        assertEquals(startOfToday() + 12 * 60 * MINUTE, DateHelper.dayOfYear12());
        assertEquals(startOfToday() + 24 * 60 * MINUTE, DateHelper.dayOfYear24());
    }
}
