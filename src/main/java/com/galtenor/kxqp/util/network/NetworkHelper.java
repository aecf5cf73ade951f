/*
 * Singleton whose init only logs whether NetworkInfoUtil reports a network as available; it keeps
 * no state, so repeated calls just log again.
 */
package com.galtenor.kxqp.util.network;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.info.NetworkInfoUtil;

/** Network helper set up at start; logs the network state it finds. */
public class NetworkHelper {

    private static final NetworkHelper INSTANCE = new NetworkHelper();

    public static NetworkHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Log.d("NetworkHelper", "init: network available = " + NetworkInfoUtil.isNetworkAvailable(context));
    }
}
