/*
 * Static helpers for the About page. One switches CommonData.DEBUG_AD_LOG on. One shows a dialog
 * with the debug flag, the main and sub channel ids and sizeMb. One empties the cache directory
 * recursively.
 */
package com.melsanor.dzang.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.melsanor.dzang.about.ToastUtil;

import java.io.File;

/** Storage facts (main package size) and the About page's hidden debug actions. */
public class StorageInfo {
    /** Main package size in whole megabytes, set at start when known. */
    public static int sizeMb;

    public static void enableDebugMode(Context context) {
        CommonData.DEBUG_AD_LOG = true;
        ToastUtil.show(context, "调试模式已开启");
    }

    public static void showLogPage(Activity activity) {
        String text = "debug: " + CommonData.DEBUG_AD_LOG
                + "\nchannel: " + DualaidApkInfoUser.getMainChId(activity) + "/" + DualaidApkInfoUser.getSubChId(activity)
                + "\nmain package: " + sizeMb + " MB";
        new AlertDialog.Builder(activity).setTitle("日志").setMessage(text).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void resetCache(Activity activity) {
        // The cache directory itself is kept; only its contents are removed.
        deleteChildren(activity.getCacheDir());
        ToastUtil.show(activity, "缓存已清除");
    }

    private static void deleteChildren(File dir) {
        // listFiles gives null for plain files and unreadable directories, which ends the
        // recursion there.
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            deleteChildren(f);
            // Children are removed before their parent because File.delete fails on a non-empty
            // directory; its result is ignored, so anything left over goes unreported.
            f.delete();
        }
    }
}
