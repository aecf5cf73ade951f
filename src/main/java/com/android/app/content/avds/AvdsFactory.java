/*
 * Base of each platform's factory. InitFactory sets the platform id through setAd_source, and
 * getAD makes an ad of the requested type linked back to this factory. BaseAvd then calls load and
 * makeView on that factory.
 */
package com.android.app.content.avds;

import android.content.Context;
import android.view.View;

import com.galtenor.kxqp.splash.bean.ParallelAdBean;

/** One ad platform: makes its ads (getAD 1 native/banner, 2 interstitial, 4 splash), loads them and builds their views. */
public abstract class AvdsFactory {
    private int adSource;

    public void setAd_source(int adSource) {
        this.adSource = adSource;
    }

    public int getAdPlatId() {
        return adSource;
    }

    public Object getAD(int type) {
        // Type 1 gives NativeAvdChild, 2 InterstitialAvd and 4 SplashAvd; any other value returns
        // null, so callers must check before casting.
        BaseAvd ad = type == 1 ? new NativeAvdChild() : type == 2 ? new InterstitialAvd()
                : type == 4 ? new SplashAvd() : null;
        if (ad != null) {
            // This back link is how BaseAvd.load and getAdView reach this factory's load and
            // makeView.
            ad.rootFactory = this;
        }
        return ad;
    }

    /** Loads the ad of bean; answers through ad.onLoaded(creative) or ad.onFailed(msg). */
    protected abstract void load(BaseAvd ad, ParallelAdBean bean);

    /** The view showing the loaded ad's creative. */
    protected abstract View makeView(BaseAvd ad, Context context);
}
