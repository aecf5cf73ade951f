/*
 * Fixed values: a 15 second timeout and a 10 MiB cache (10 x 1024 x 1024 = 10,485,760 bytes) in
 * the "http" folder of the cache directory.
 */
package com.melsanor.dzang.network.retrofit;

import android.content.Context;

import java.io.File;

/** Settings of the shared HTTP client: timeouts and the response cache under the app's cache dir. */
public class RetrofitConfig {

    public final long timeoutSeconds = 15;
    public final long cacheBytes = 10L * 1024 * 1024;
    public final File cacheDir;

    public RetrofitConfig(Context context) {
        cacheDir = new File(context.getCacheDir(), "http");
    }
}
