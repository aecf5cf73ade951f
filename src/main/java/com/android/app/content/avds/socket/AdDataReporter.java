/*
 * Sends one "da_ad_probe_result" event per ad pull. It carries the winning ad's platform, id and
 * price, how many API ads came and how many were valid, and flags for cached config and timeout.
 */
package com.android.app.content.avds.socket;

import android.content.Context;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.List;

/** Reports the outcome of one ad pull (probe) through BiReport. */
public class AdDataReporter {

    private static final AdDataReporter INSTANCE = new AdDataReporter();

    public static AdDataReporter getInstance() {
        return INSTANCE;
    }

    public void report(Context context, String probeId, ParallelAdBean best, List<ParallelAdBean> apiAdList,
                       boolean useCacheConfig, boolean timedOut) {
        int validApi = 0;
        if (apiAdList != null) {
            // Only API ads with codeId 1 count as valid: three ads with codes 1, 0 and 1 give
            // count 3 and valid 2.
            for (ParallelAdBean bean : apiAdList) if (bean.getCodeId() == 1) validApi++;
        }
        BiReport.newInstance()
                .putString("da_probe_id", probeId)
                .putInt("da_ad_win_plat", best == null ? 0 : best.getAdPlat())
                .putString("da_ad_win_id", best == null ? null : best.getAdId())
                .putInt("da_ad_win_price", best == null ? 0 : best.getPrice())
                .putInt("da_ad_api_count", apiAdList == null ? 0 : apiAdList.size())
                .putInt("da_ad_api_valid", validApi)
                .putString("da_ad_use_cache_config", useCacheConfig ? "1" : "0")
                .putString("da_ad_time_out", timedOut ? "1" : "0")
                .apply("da_ad_probe_result");
    }
}
