/*
 * Returns System.currentTimeMillis, which jumps when the device clock is changed.
 */
package com.melsanor.dzang;

/** Wall-clock time for log lines. */
public class TimeStamp {

    public static long now() {
        return System.currentTimeMillis();
    }
}
