/*
 * Resolves a platform id to its AvdsFactory and caches it in AdManager.factories, so each
 * platform's factory is made once until AdManager.clear. Ids of 1000 and above get an
 * ApiAdFactory. Lower ids are looked up in DYNAMIC_JARS and built by reflection through the jar's
 * class loader. Each new factory gets its platform id before it is cached.
 */
package com.android.app.content.avds;

import android.content.Context;

import com.android.app.content.avds.manager.AdManager;
import com.galtenor.kxqp.util.JarLoader;

import java.util.Map;

/** Finds a platform's factory: the app's own for API ads (1000 and up), else the one its ad SDK's dynamic jar brings. */
public class InitFactory {
    /** Ad SDK jars: {jar name, sdkEnable, platform id, factory class in the jar}. */
    public static final String[][] DYNAMIC_JARS = {
            {"plainad.jar", "true", "7", "com.plainad.sdk.PlainAdFactory"}
    };

    /** Banner ad exposures in this process. */
    public static int b_total;

    /** The factory of platform plat, made once; null when the platform is not available. */
    public static AvdsFactory initAdFactory(Context context, int plat) {
        Map<Integer, AvdsFactory> factories = AdManager.getInstance().factories;
        AvdsFactory factory = factories.get(plat);
        if (factory == null) {
            // For example, plat 1030 gets an ApiAdFactory, while plat 7 is built from the jar
            // entry whose id is 7.
            factory = plat >= 1000 ? new ApiAdFactory() : loadSdkFactory(context, plat);
            if (factory == null) {
                // Nothing is cached on failure, so the next call tries the jar again.
                return null;
            }
            // The id is set before caching, so every later user sees the right getAdPlatId.
            factory.setAd_source(plat);
            factories.put(plat, factory);
        }
        return factory;
    }

    private static AvdsFactory loadSdkFactory(Context context, int plat) {
        for (String[] jar : DYNAMIC_JARS) {
            // Disabled entries are skipped even when their id matches.
            if (Boolean.parseBoolean(jar[1]) && Integer.parseInt(jar[2]) == plat) {
                try {
                    // The named class must extend AvdsFactory and have an accessible no-argument
                    // constructor; reflection failures give null, and loading also runs the
                    // class's static initializers.
                    return (AvdsFactory) Class.forName(jar[3], true, JarLoader.getClassLoader(context, jar[0]))
                            .getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    // the jar is not loaded
                }
            }
        }
        return null;
    }

    /** Prefix of the ad settings keys of an ad type at a position, e.g. "interstitial_1_". */
    public static String getPref(String type, int position) {
        // For example, ("interstitial", 1) gives "interstitial_1_".
        return type + "_" + position + "_";
    }
}
