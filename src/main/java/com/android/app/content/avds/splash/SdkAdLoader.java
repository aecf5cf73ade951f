/*
 * Splash loader that takes its group time limit from the socket client and starts loading as soon
 * as init succeeds. The winning bean and ad come from the parallel core.
 */
package com.android.app.content.avds.splash;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.socket.AdSocketClient;
import com.android.app.content.avds.strategy.AdParallelStrategy;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.List;

/** New parallel splash loading (pull type max): all beans as one group within the socket's pool timeout. */
public class SdkAdLoader extends AdParallelStrategy<SplashAvd> {
    /**
     * The context is not used; the ad type is fixed to 4.
     */
    public SdkAdLoader(Context context) {
        super(4);
    }

    /** Starts loading at once; false when there is nothing to load. */
    public boolean init(Context context, int position, Runnable onDone, List<List<ParallelAdBean>> groups,
                        AdSocketClient adSocketClient) {
        // Set before loading, because loadGroup reads groupTimeout when it starts a group.
        groupTimeout = adSocketClient.getPoolTimeout();
        boolean init = init(context, position, groups, adSocketClient, onDone);
        if (init) {
            load(context, null);
        }
        return init;
    }

    /**
     * Both getters return the same bean: the highest-priced loaded one, or null when none loaded.
     */
    public ParallelAdBean getWinParallelAdBean() {
        return getBestParallelAdBean();
    }

    public ParallelAdBean getLoadedParallelAdBean() {
        return getBestParallelAdBean();
    }

    /**
     * When an activity is given, show makes it the ad's context before showing.
     */
    public boolean show(Activity activity, ViewGroup container) {
        setActivity(activity);
        return show(container);
    }
}
