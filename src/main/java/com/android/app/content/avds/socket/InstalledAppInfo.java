/*
 * Turns the shared CommonData.installAppList into JSON for the ad request: either package names
 * alone, or name and label pairs. Both read a copy taken under the list's lock, so the loops never
 * walk the shared list itself.
 */
package com.android.app.content.avds.socket;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galtenor.kxqp.util.CommonData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The user-installed apps of the device (CommonData.installAppList) that the ad request names. */
public class InstalledAppInfo {

    /** Each app as {"pkg", "name"}. */
    public static JSONArray getAppList(Context context) {
        PackageManager pm = context.getPackageManager();
        JSONArray apps = new JSONArray();
        for (String pkg : packages()) {
            try {
                // Packages whose info or label cannot be read are left out, so the array can be
                // shorter than the list.
                apps.put(new JSONObject().put("pkg", pkg)
                        .put("name", pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()));
            } catch (Exception e) {
                // uninstalled since the list was made
            }
        }
        return apps;
    }

    public static JSONArray getPkgList() {
        return new JSONArray(packages());
    }

    private static List<String> packages() {
        // The copy is taken while holding the list's lock and then used without it, so later
        // changes to the list do not touch the result.
        synchronized (CommonData.installAppList) {
            return new ArrayList<>(CommonData.installAppList);
        }
    }
}
