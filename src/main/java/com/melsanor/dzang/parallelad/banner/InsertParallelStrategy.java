/*
 * Adapts the generic parallel strategy to interstitials. init wraps the caller's completion so
 * that the chosen ad goes into the interstitial cache before onDone runs, and showAd takes that
 * same ad back out of the cache before showing it. The calls go in the order init, loadAd, then
 * showAd. destroy tears down the parent first and then marks the instance.
 */
package com.melsanor.dzang.parallelad.banner;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.cache.InterstitialCacheManager;
import com.android.app.content.avds.socket.AdSocketClient;
import com.android.app.content.avds.strategy.AdParallelStrategy;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.List;

/** Old parallel interstitial loading: the groups in order, stopping at the first that loads an ad. */
public class InsertParallelStrategy extends AdParallelStrategy<InterstitialAvd> {
    /**
     * Set only by destroy and never cleared in this class. It is package-visible so that code in
     * this package can check it.
     */
    boolean destroyed;

    public InsertParallelStrategy() {
        super(2);
    }

    /** The loaded ad waits in the interstitial cache until it is shown. */
    @Override
    public boolean init(Context context, int position, List<List<ParallelAdBean>> groups,
                        AdSocketClient adSocketClient, Runnable onDone) {
        return super.init(context, position, groups, adSocketClient, () -> {
            // getBestAd is read when the group finishes, so the cache receives whichever ad the
            // strategy holds at that moment.
            InterstitialCacheManager.getInstance().put(getBestAd());
            onDone.run();
        });
    }

    public void setCallBack(CallBackForAdAction callBack) {
        setCallBackForAdAction(callBack);
    }

    public void loadAd(Activity activity, ViewGroup container) {
        setActivity(activity);
        load(activity, container);
    }

    /** Shows the loaded ad over the activity (container null); false when none loaded. */
    public boolean showAd(ViewGroup container) {
        InterstitialCacheManager.getInstance().remove(getBestAd());
        return show(container);
    }

    @Override
    public void destroy() {
        super.destroy();
        destroyed = true;
    }
}
