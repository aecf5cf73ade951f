/*
 * A native ad that counts each exposure. whenShow increments InitFactory.b_total and reports 1004,
 * but unlike showAd it does not attach the view, so the banner page places getAdView itself.
 */
package com.android.app.content.avds;

import android.graphics.Bitmap;

/** A native (banner) ad: its view goes into a banner page (getAdView); whenShow reports each exposure. */
public class NativeAvd extends BaseAvd {
    /** An app-download ad (button reads "download"); the served creatives carry no app, so false. */
    public boolean isApp;

    public void whenShow() {
        // Counted on every call, so the same ad shown twice counts twice.
        InitFactory.b_total++;
        report(ACTION_SHOW);
    }

    /** The platform's logo mark; these platforms send none. */
    public Bitmap getAdLogo() {
        return null;
    }
}
