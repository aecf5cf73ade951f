// Stand-in for the XiaoMan earning SDK's entry point (outside code, not served by any registry):
// launching it shows which earning spot was opened for which user instead of the SDK's task pages.
package com.galtenor.kxqp.baseinterface;

import android.app.Activity;
import android.widget.Toast;

public class XiaoManOperation {
    public void LaunchXiaoMan(Activity activity, String userId, String spotId, String type, String extra1, String extra2) {
        Toast.makeText(activity, "XiaoMan spot " + spotId + " (type " + type + ") for user " + userId, Toast.LENGTH_SHORT).show();
    }
}
