/*
 * Runs the interstitial load in one call. loadAd takes the socket client's pool timeout as the
 * group timeout and initialises the inherited strategy with the groups and the completion
 * callback. It starts loading only when init accepts them. showAd rebinds the activity before
 * showing through the parent, so the ad can be shown on a different activity than the one it was
 * loaded with.
 */
package com.melsanor.dzang.parallelad.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.android.app.content.avds.socket.AdSocketClient;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.List;

/** New parallel interstitial loading (pull type max): all beans as one group within the socket's pool timeout. */
public class InsertAdParallelManager extends InsertParallelStrategy {
    public InsertAdParallelManager(Activity activity) {
        setActivity(activity);
    }

    /** Starts loading at once; onDone runs on the main thread when the group ends. */
    public void loadAd(Activity activity, int position, Runnable onDone, List<List<ParallelAdBean>> groups,
                       AdSocketClient adSocketClient) {
        groupTimeout = adSocketClient.getPoolTimeout();
        if (init(activity, position, groups, adSocketClient, onDone)) {
            loadAd(activity, null);
        }
    }

    public boolean showAd(Activity activity, ViewGroup container) {
        setActivity(activity);
        return showAd(container);
    }
}
