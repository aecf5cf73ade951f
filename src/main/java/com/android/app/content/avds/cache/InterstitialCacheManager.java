/*
 * A process-wide store of interstitials that were loaded but not shown, with every method
 * synchronized on the instance. Showing code takes an ad out with remove before displaying it.
 * clear destroys whatever remains, which detaches the views and pauses any video.
 */
package com.android.app.content.avds.cache;

import com.android.app.content.avds.InterstitialAvd;

import java.util.ArrayList;
import java.util.List;

/** Holds the interstitial ads a pull loaded and that were not shown; clear() releases them. */
public class InterstitialCacheManager {
    private static final InterstitialCacheManager INSTANCE = new InterstitialCacheManager();
    private final List<InterstitialAvd> ads = new ArrayList<>();

    public static InterstitialCacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void put(InterstitialAvd ad) {
        // Nulls and duplicates are ignored; BaseAvd does not override equals, so contains compares
        // by identity.
        if (ad != null && !ads.contains(ad)) {
            ads.add(ad);
        }
    }

    /** The ad is being shown: it leaves the cache. */
    public synchronized void remove(InterstitialAvd ad) {
        ads.remove(ad);
    }

    public synchronized void clear() {
        for (InterstitialAvd ad : ads) {
            // Each ad is destroyed, releasing its view and video, before the references are
            // dropped.
            ad.destroy();
        }
        ads.clear();
    }
}
