package com.android.app.content.avds.socket;

import android.content.Context;

/** Ad server settings kept in the app's preferences: the address ("host:port") and the pull timeout. */
public class SocketSettings {

    public static final String PREFS = "ad_socket";
    public static final String KEY_SERVER_ADDRESS = "server_address";
    public static final String KEY_PULL_TIMEOUT = "pull_timeout";

    public static String getServerAddress(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_SERVER_ADDRESS, "127.0.0.1:8080");
    }

    /** Milliseconds the client waits for the ad lists. */
    public static int getPullAdTimeout(Context context) {
        // The value must be stored with putInt, since getInt does not convert values of other
        // types.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_PULL_TIMEOUT, 5000);
    }
}
