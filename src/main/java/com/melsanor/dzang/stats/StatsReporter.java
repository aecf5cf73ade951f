/*
 * Sends one da_channel_stat event carrying the main and sub channel ids from DualaidApkInfoUser.
 * Each call to report sends another event.
 */
package com.melsanor.dzang.stats;

import android.content.Context;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

/** Channel stats: one BI event per start with the channel ids. */
public class StatsReporter {

    public static void report(Context context) {
        BiReport.newInstance()
                .putInt("da_main_ch", DualaidApkInfoUser.getMainChId(context))
                .putInt("da_sub_ch", DualaidApkInfoUser.getSubChId(context))
                .apply("da_channel_stat");
    }
}
