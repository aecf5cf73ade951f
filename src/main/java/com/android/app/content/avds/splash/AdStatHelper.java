/*
 * Counts started activities to tell a cold start from a hot one, and sends API ad events through
 * BiReport with that start mode. getInstance and isColdStart register the lifecycle callbacks with
 * the Application on first use. The count and the static coldStart flag only change after that,
 * and once coldStart is false it never goes back to true.
 */
package com.android.app.content.avds.splash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.android.app.content.avds.stat.names.AdCodeNames;
import com.example.bytedancebi.BiReport;
import com.melsanor.dzang.about.AppContextHolder;

import java.util.Map;

/** API ad events (request 1000, fill 1001, no fill 1002, ad actions) and the app's start mode. */
public class AdStatHelper implements Application.ActivityLifecycleCallbacks {

    private static final AdStatHelper INSTANCE = new AdStatHelper();
    /**
     * Static and volatile so isColdStart can read it without the helper's lock.
     */
    private static volatile boolean coldStart = true;
    private boolean initialized;
    private int startedActivities;

    public static AdStatHelper getInstance() {
        INSTANCE.init();
        return INSTANCE;
    }

    /** Cold until the app has gone to the background once; hot after that. */
    public static boolean isColdStart() {
        getInstance();
        return coldStart;
    }

    /** True once the helper watches the activities (the start mode is known). */
    public synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Registers only once, and only when the held context is the Application; otherwise the start
     * mode stays cold.
     */
    private synchronized void init() {
        Context context = AppContextHolder.getContext();
        if (!initialized && context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(this);
            initialized = true;
        }
    }

    /** Reports one event of an API ad; params holds adPlat, adId, price_param, tag and the like. */
    public void reportEvent(Context context, int action, Map<String, Object> params, int position, int isNow) {
        // Position codes outside the known range get AdCodeNames' fallback name. The start mode
        // uses the first label while cold and the second once hot.
        BiReport report = BiReport.newInstance()
                .putInt("da_ad_action", action)
                .putString("da_ad_position_new", AdCodeNames.getPositionName(position))
                .putString("da_ad_start_mode", isColdStart() ? "冷启动" : "热启动")
                .putInt("da_ad_is_now", isNow);
        // Every param is sent as a string under its key with a "da_" prefix, so adId becomes
        // da_adId and a null value becomes "null".
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            report.putString("da_" + entry.getKey(), String.valueOf(entry.getValue()));
        }
        report.apply("da_ad_api_event");
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // The count can drop below zero when registration happened after an activity had started.
        // For example, one such activity stopping gives -1, which still ends the cold start. A
        // stop caused by a configuration change, such as rotation, does not count as going to the
        // background.
        if (--startedActivities <= 0 && !activity.isChangingConfigurations()) coldStart = false;
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
