/*
 * Converts between numeric position codes and server keys through AdStatisticUtil.AD_POSITION, so
 * both directions use the same table.
 */
package com.android.app.content.avds.socket;

import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AdStatisticUtil.AD_POSITION;

/** Ad position codes (1 main, 2 app, 3 short, 4 home) and the position keys the ad server knows. */
public class AdPositionMapper {

    public static String getAdPosition(int position) {
        // Two steps, code to enum and then enum to key: 4 gives HOME and "home", while 9 gives
        // OTHER and "other".
        return AdStatisticUtil.getAdPosition(AdStatisticUtil.getAdPosition(position));
    }

    public static int getPositionCode(String adPosition) {
        for (AD_POSITION position : AD_POSITION.values()) {
            // Comparison is case-sensitive; an unknown or null key falls through to 0, which is
            // OTHER's code.
            if (position.getKey().equals(adPosition)) return position.getCode();
        }
        return 0;
    }
}
