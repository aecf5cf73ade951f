/*
 * Each load cycle needs this order: prepareLoad creates a fresh AdParallelStrategy, then init
 * hands it the ad groups, an optional setAdActionCallback follows, then load. init,
 * setAdActionCallback and load use the strategy directly, so they throw a NullPointerException
 * before prepareLoad or after reset. To show the ad, prepareShow first empties BannerAdManager's
 * pager. show then wraps the strategy's best ad in a new FrameLayout page, adds it and records
 * showTime. getBestAd and getBestAdBean return null while no strategy exists.
 */
package com.melsanor.dzang.parallelad.banner;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.socket.AdSocketClient;
import com.android.app.content.avds.strategy.AdParallelStrategy;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.melsanor.dzang.ads.banner.BannerAd;
import com.melsanor.dzang.ads.banner.BannerAdManager;

import java.util.List;

/**
 * Loads the banner's SDK ads the old way (the groups in order, stopping at the first group that loads an ad;
 * each load runs on a fresh AdParallelStrategy) and shows the best one as a page of BannerAdManager's pager.
 */
public class BannerAdLoader {
    private static final String TAG = "BannerAdLoader";
    private final Context context;
    private AdParallelStrategy<NativeAvd> strategy;
    private int requestPath;
    /** When the ad was shown (ms), 0 when not shown. */
    private long showTime;

    public BannerAdLoader(Context context) {
        this.context = context;
    }

    /** Stops any load and forgets its ad and the show time. */
    public void reset() {
        if (strategy != null) {
            // Destroying the strategy stops any load still running.
            strategy.destroy();
        }
        // After this, getBestAd and getBestAdBean give null until prepareLoad runs again.
        strategy = null;
        showTime = 0;
    }

    /** A fresh strategy for the next load (an earlier load is stopped). */
    public void prepareLoad() {
        if (strategy != null) {
            // The earlier strategy is destroyed first so its load does not run on beside the new
            // one.
            strategy.destroy();
        }
        strategy = new AdParallelStrategy<>(1);
    }

    public void setRequestPath(int requestPath) {
        this.requestPath = requestPath;
    }

    public boolean init(Context context, int position, List<List<ParallelAdBean>> groups,
                        AdSocketClient adSocketClient, Runnable onDone) {
        // Returns whatever the strategy's init reports and hands onDone to the strategy to call.
        return strategy.init(context, position, groups, adSocketClient, onDone);
    }

    public void setAdActionCallback(CallBackForAdAction callback) {
        strategy.setCallBackForAdAction(callback);
    }

    public void load(Context context, ViewGroup container) {
        strategy.load(context, container);
    }

    public NativeAvd getBestAd() {
        return strategy == null ? null : strategy.getBestAd();
    }

    public ParallelAdBean getBestAdBean() {
        return strategy == null ? null : strategy.getBestParallelAdBean();
    }

    /** Empties the pager, so the new ad takes the place of the last. */
    public void prepareShow() {
        BannerAdManager manager = BannerAdManager.getInstance();
        if (manager.banner != null) {
            // Clearing first leaves the ad added by show as the pager's only page.
            manager.banner.clear();
        }
    }

    /** Puts the best ad into a new page of the pager and shows its content (container: unused). */
    public boolean show(ViewGroup container) {
        NativeAvd ad = getBestAd();
        BannerAdManager manager = BannerAdManager.getInstance();
        // Returns false with no side effects when no ad was chosen or the pager does not exist
        // yet.
        if (ad == null || manager.banner == null) {
            return false;
        }
        ParallelAdBean bean = getBestAdBean();
        // The page is built with the pager's context, since it is added to that pager.
        ViewGroup page = new FrameLayout(manager.banner.getContext());
        page.addView(ad.getAdView(page.getContext()), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        BannerAd bannerAd = new BannerAd(bean.getAdId(), ad, page, bean.getAdPlat(), bean.getPrice());
        bannerAd.texts.add(ad.getTitle());
        bannerAd.texts.add(ad.getText());
        // The ad's text goes in twice, so the list matches BannerAd's three lines of title, banner
        // title line and description.
        bannerAd.texts.add(ad.getText());
        // addBanner refreshes the pager, notifies its listener and restarts the carousel before
        // onePageBannerWhenShow runs.
        manager.banner.addBanner(bannerAd);
        manager.onePageBannerWhenShow(context, bannerAd);
        // showTime is set only after a successful show; reset puts it back to 0.
        showTime = System.currentTimeMillis();
        Log.d(TAG, "show: " + bean + ", requestPath = " + requestPath);
        return true;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }
}
