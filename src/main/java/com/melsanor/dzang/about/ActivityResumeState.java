/*
 * A process-wide volatile flag, visible across threads, that reset puts back to false.
 */
package com.melsanor.dzang.about;

/** Whether the interstitial ad is to be closed at the next resume of its ad activity. */
public class ActivityResumeState {

    public static volatile boolean needCloseAd;

    public static void reset() {
        needCloseAd = false;
    }
}
