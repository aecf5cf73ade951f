/*
 * Checks for the newest version with a blocking post and acts on the answer within the same call.
 * The shared instance's manualCheck, set beforehand through setManualCheck, decides whether an
 * ignored version may still show a dialog.
 */
package com.melsanor.dzang.about;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.melsanor.dzang.R;

import org.json.JSONObject;

/**
 * Asks the backend for the newest version and keeps the answer in the update flags
 * (isNewVersion, version name and code in PrefsHelper's file). A check the user did not start
 * does not report a version the user chose to ignore ("update_ignore"). A reported version is shown
 * in a dialog (context: an Activity): update opens its url, ignore sets "update_ignore".
 */
public class UpdateManager {
    private static final UpdateManager INSTANCE = new UpdateManager();
    /**
     * Defaults to false, so checks count as automatic and honor "update_ignore" until a caller
     * sets true; the value stays until it is changed.
     */
    private boolean manualCheck;

    public static UpdateManager getInstance(Context context) {
        // Every call returns the same instance, so a manualCheck set by one caller also applies to
        // the next check by any other.
        return INSTANCE;
    }

    public void setManualCheck(boolean manualCheck) {
        this.manualCheck = manualCheck;
    }

    /** Blocking; save keeps the answer in the update flags. True when a newer version is there. */
    public boolean checkNewVersion(Context context, boolean save) {
        try {
            String result = OkNetUtil.getInstance().post(CommonData.CHECKVERSIONURL,
                    RequestParamsBuilder.getInstance().buildEncrypted(context, new JSONObject()));
            // A null answer returns false before any flag is written.
            if (result == null) {
                return false;
            }
            JSONObject json = new JSONObject(result);
            int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // A missing "verCode" reads as 0 and never counts as newer; installed 120 against
            // verCode 121 does.
            boolean newer = json.optInt("verCode") > current;
            SharedPreferences sp = context.getSharedPreferences(PrefsHelper.FILE, Context.MODE_PRIVATE);
            // Saving also writes false when no newer version exists, so flags from an earlier
            // check are cleared.
            if (save) {
                sp.edit().putBoolean(CommonData.KEY_HAS_NEW_VERSION, newer)
                        .putString(CommonData.KEY_NEW_VER_NAME, json.optString("verName"))
                        .putInt(CommonData.KEY_NEW_VER_CODE, json.optInt("verCode")).apply();
            }
            // Traced: a newer but ignored version gives false on an automatic check and true on a
            // manual one; a version that is not newer always gives false. The result therefore
            // means "dialog shown", not "newer exists".
            boolean show = newer && (manualCheck || !sp.getBoolean("update_ignore", false));
            if (show) {
                // The dialog is handed to ThreadUtil.post rather than built on the calling thread.
                // The update button opens the answer's "url" with ACTION_VIEW, and the ignore
                // button sets a flag that nothing in this class clears.
                ThreadUtil.post(() -> new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.update_found, json.optString("verName")))
                        .setPositiveButton(R.string.update_now, (dialog, which) -> context.startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("url")))))
                        .setNegativeButton(R.string.update_ignore,
                                (dialog, which) -> sp.edit().putBoolean("update_ignore", true).apply())
                        .show());
            }
            return show;
        } catch (Exception e) {
            // Any failure, such as an unparsable answer or a failed package lookup, returns false.
            e.printStackTrace();
            return false;
        }
    }
}
