/*
 * Adds lifecycle hooks so the host can resume and pause an interstitial's video together with its
 * activity.
 */
package com.android.app.content.avds;

/** An interstitial ad: showAd(null) lays it over the activity; closeAd takes it off. */
public class InterstitialAvd extends BaseAvd {
    public void onResume() {
        play(true);
    }

    public void onPause() {
        play(false);
    }
}
