/*
 * Brings an SDK platform up before its ads load. prepare must be called before initSdk, because
 * initSdk passes the stored context to InitFactory; a null context there fails inside the lookup.
 */
package com.android.app.content.avds.sdk;

import android.content.Context;

import com.android.app.content.avds.InitFactory;

/** Brings an ad SDK platform up (its factory from the SDK's jar) before its ads are loaded. */
public class AdSdkManager {
    private static final AdSdkManager INSTANCE = new AdSdkManager();
    private Context context;

    public static AdSdkManager getInstance() {
        return INSTANCE;
    }

    public AdSdkManager prepare(Context context) {
        // The application context is kept, so this singleton never holds an activity.
        this.context = context.getApplicationContext();
        return this;
    }

    /** True when the platform's SDK is there. */
    public boolean initSdk(int plat) {
        // Also caches the factory in AdManager. Answers false when the platform is disabled,
        // unknown or fails to load; for example, plat 7 with its jar present gives true.
        return InitFactory.initAdFactory(context, plat) != null;
    }
}
