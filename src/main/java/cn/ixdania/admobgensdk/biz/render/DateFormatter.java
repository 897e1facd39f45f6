/*
 * Produces today's date from the device clock as yyyy-MM-dd text.
 */
package cn.ixdania.admobgensdk.biz.render;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 频次统计使用的日期格式
 */
public class DateFormatter {

    /**
     * 今天的日期，例如 2020-01-31
     */
    public static String today() {
        // Creating a formatter on every call avoids sharing a SimpleDateFormat, which is not
        // thread-safe, between threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
