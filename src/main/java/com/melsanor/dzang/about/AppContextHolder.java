/*
 * Static holder for the application context, the main-process flag and the first-start
 * preferences. Other classes read the context through getContext, so setContext must run before
 * them; earlier reads see null. initReport writes the "first_start" file that getFirstStartTime
 * later reads.
 */
package com.melsanor.dzang.about;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.GlobalConfigBean;
import com.google.gson.Gson;

/** The app context, the process state and the first-start record. */
public class AppContextHolder {

    /** Set by the attach step in the process named after the package. */
    public static boolean isMainProcess;
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    /** A secondary process keeps its own WebView data directory, named after the process. */
    public static void setProcessName(String name) {
        // WebView requires this before any WebView is created in the process, or it throws
        // IllegalStateException.
        WebView.setDataDirectorySuffix(name);
    }

    /** The logged-in user's id (UserPrefs). */
    public static String getUserId(Context ctx) {
        return UserPrefs.getInstance().getUserId(ctx);
    }

    public static SharedPreferences startPrefs(Context ctx) {
        return ctx.getSharedPreferences("first_start", Context.MODE_PRIVATE);
    }

    /** A new install: records this version as the first one, once the first start time, and reports the new user to BI. */
    public static void initReport(Context ctx) {
        SharedPreferences prefs = startPrefs(ctx);
        SharedPreferences.Editor editor = prefs.edit()
                .putInt("first_version", DualaidApkInfoUser.getCurrentApkVersion(ctx));
        // first_time is written only when absent, so it keeps the earliest call's time.
        if (!prefs.contains("first_time")) {
            editor.putLong("first_time", System.currentTimeMillis());
        }
        editor.apply();
        // The new-user report is sent on every call.
        BiReport.newInstance().applyNewUser();
    }

    public static long getFirstStartTime(Context ctx) {
        // Gives 0 when no start was recorded.
        return startPrefs(ctx).getLong("first_time", 0);
    }

    /** The global config last stored as JSON under "global_config" in "appsConfig", or null. */
    public static GlobalConfigBean getGlobalConfig(Context ctx) {
        String json = ctx.getSharedPreferences("appsConfig", Context.MODE_PRIVATE).getString("global_config", null);
        // Malformed JSON makes Gson throw JsonSyntaxException.
        return json == null ? null : new Gson().fromJson(json, GlobalConfigBean.class);
    }
}
