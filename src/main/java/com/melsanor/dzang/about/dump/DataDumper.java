/*
 * Runs AppDataDumper.dumpAppData on a background thread through ThreadUtil, then switches to the
 * activity's UI thread to toast the path it returned.
 */
package com.melsanor.dzang.about.dump;

import android.app.Activity;
import android.content.Context;

import com.galtenor.kxqp.util.ThreadUtil;
import com.melsanor.dzang.about.ToastUtil;
import com.melsanor.dzang.ads.banner.AppDataDumper;

/** Runs AppDataDumper off the main thread and toasts the path of the dump file on the page. */
public class DataDumper {
    private final Context context;
    private final Activity activity;

    public DataDumper(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void dump() {
        ThreadUtil.postBackground(() -> {
            final String path = AppDataDumper.getInstance(context).dumpAppData();
            // The toast has to be shown from the UI thread, so the result is handed back through
            // runOnUiThread.
            activity.runOnUiThread(() -> ToastUtil.show(activity, "数据已导出：" + path));
        });
    }
}
