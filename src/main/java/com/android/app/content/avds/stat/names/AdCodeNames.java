/*
 * Maps numeric ad codes to the display names used in BI reports; any unknown code falls back to
 * the entry at index 0.
 */
package com.android.app.content.avds.stat.names;

import android.content.Context;

import java.util.HashMap;

/** Names the BI reports give to ad position, ad type and banner refresh codes. */
public class AdCodeNames {

    private static final String[] POSITIONS = {"其他", "首页", "应用内", "快捷方式", "桌面"};
    private static final String[] TYPES = {"其他", "Banner广告", "插屏广告", "其他", "开屏广告"};
    private static final String[] REFRESH_MODES = {"其他", "首次拉取", "轮播刷新", "返回刷新"};

    public static String getPositionName(int position) {
        return name(POSITIONS, position);
    }

    public static String getTypeName(int type) {
        return name(TYPES, type);
    }

    public static String getRefreshModeName(int requestPath) {
        return name(REFRESH_MODES, requestPath);
    }

    /** Every code with its name, keyed "position_N", "type_N" and "refresh_N". */
    public static HashMap<String, String> getAdCodes(Context context) {
        // Codes start at 1, so the fallback names never appear in the map. The context is not
        // used.
        HashMap<String, String> codes = new HashMap<>();
        for (int i = 1; i < POSITIONS.length; i++) codes.put("position_" + i, POSITIONS[i]);
        // Type 3 is skipped because its entry holds the same name as the fallback.
        for (int i : new int[]{1, 2, 4}) codes.put("type_" + i, TYPES[i]);
        for (int i = 1; i < REFRESH_MODES.length; i++) codes.put("refresh_" + i, REFRESH_MODES[i]);
        return codes;
    }

    private static String name(String[] names, int code) {
        // For example, getPositionName(0) and getPositionName(7) both give POSITIONS[0], while
        // getTypeName(4) gives TYPES[4].
        return code > 0 && code < names.length ? names[code] : names[0];
    }
}
