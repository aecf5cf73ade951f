/*
 * Registers a receiver for package-added and package-removed broadcasts that calls GUB.initPkgList
 * on each one; every call of registerReceiver adds another receiver.
 */
package com.melsanor.dzang.parallelad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melsanor.dzang.GUB;

/** Keeps the installed-app list current: rebuilds it whenever a package is added or removed. */
public class ReceiverRegistrar {

    public static void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                GUB.initPkgList(c);
            }
        }, filter, Context.RECEIVER_EXPORTED);
    }
}
