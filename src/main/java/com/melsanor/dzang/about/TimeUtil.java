/*
 * Formats epoch milliseconds as text for logs, always in the GMT+8 zone.
 */
package com.melsanor.dzang.about;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Time formatting for logs, in Beijing time. */
public class TimeUtil {
    public static String getBeiJinTime(long time) {
        // SimpleDateFormat instances must not be shared across threads, so each call makes its
        // own. The fixed zone ignores the device's zone, so time 0 gives "1970-01-01
        // 08:00:00.000".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(time));
    }
}
