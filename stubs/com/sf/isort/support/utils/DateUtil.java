// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.utils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

public class DateUtil {
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Epoch milliseconds of now minus seven days. */
    public static long getStampSevenDayAgo() {
        return System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7);
    }

    /** Epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in local time. */
    public static String stampToDate(long millis) {
        return FORMAT.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }
}
