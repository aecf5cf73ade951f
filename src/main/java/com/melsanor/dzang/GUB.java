/*
 * Static start-up helpers: channel ids from DualaidApkInfoUser, the debug server value read from
 * preferences, a list of user-installed packages, and a background preload of the stored launch
 * image.
 */
package com.melsanor.dzang;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadUtil;
import com.melsanor.dzang.about.AppContextHolder;
import com.melsanor.dzang.about.ImageCache;

/** Start-up globals: channel ids, the debug server setting, the installed-app list, image preload. */
public class GUB {

    /** Base URL ("http://host:port") that DomainInterceptor sends requests to; null sends them as built. */
    public static volatile String debugServer;

    public static int getMainChId(Context context) {
        return DualaidApkInfoUser.getMainChId(context);
    }

    public static int getSubChId(Context context) {
        return DualaidApkInfoUser.getSubChId(context);
    }

    /** Reads the debug server from the "debug" preferences, key "debug_server". */
    public static void checkDebugSever() {
        // Needs AppContextHolder's context to be set; the field is volatile, so other threads see
        // the new value.
        debugServer = AppContextHolder.getContext().getSharedPreferences("debug", Context.MODE_PRIVATE)
                .getString("debug_server", null);
    }

    /** Fills CommonData.installAppList with the user-installed packages other than this app. */
    public static void initPkgList(Context context) {
        // Locks the shared list so readers that lock it too never see it half filled.
        synchronized (CommonData.installAppList) {
            // Cleared first, so each call rebuilds the list instead of adding duplicates.
            CommonData.installAppList.clear();
            for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                // A package without application info counts as non-system and is kept.
                boolean system = info.applicationInfo != null
                        && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if (!system && !info.packageName.equals(context.getPackageName())) {
                    CommonData.installAppList.add(info.packageName);
                }
            }
        }
    }

    /** Preloads the launch image in the background when one is stored. */
    public static void checkNeddPreLoadImg(Context context) {
        ImageCache cache = ImageCache.getInstance(context);
        if (cache.has("share")) {
            // Only the decode runs on the background pool; the has check runs on the caller's
            // thread.
            ThreadUtil.postBackground(() -> cache.decodeBitmap("share"));
        }
    }
}
