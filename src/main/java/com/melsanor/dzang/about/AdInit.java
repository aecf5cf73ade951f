/*
 * Forwards the given context to the AdSdkManager singleton's prepare call and does nothing else.
 */
package com.melsanor.dzang.about;

import android.content.Context;

import com.android.app.content.avds.sdk.AdSdkManager;

/** Readies the ad SDK manager with the app context before any ad loads. */
public class AdInit {

    public static void init(Context context) {
        AdSdkManager.getInstance().prepare(context);
    }
}
