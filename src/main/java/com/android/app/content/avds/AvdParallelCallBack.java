/*
 * Every method has an empty body, so a loader overrides only the events it needs; BaseAvd sends
 * onAdHandle a copy of its action map.
 */
package com.android.app.content.avds;

import java.util.Map;

/** What one ad tells its loader: loaded or failed, then its actions (1004 shown, 1005 clicked) and its dismissal. */
public class AvdParallelCallBack {
    public void onAdLoaded() {
    }

    public void onAdFailed(String msg) {
    }

    public void onAdHandle(int action, Map<String, Object> map) {
    }

    public void onAdDismissed() {
    }
}
