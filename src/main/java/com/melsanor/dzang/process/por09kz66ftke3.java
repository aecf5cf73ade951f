/*
 * Lazily creates one instance behind a synchronized getInstance. Every later call returns that
 * instance, whatever application is passed in.
 */
package com.melsanor.dzang.process;

import android.app.Application;
import android.content.Context;

/** Process-wide singleton that the attach step calls once the SDK components are set up. */
public class por09kz66ftke3 {

    private static por09kz66ftke3 instance;

    public static synchronized por09kz66ftke3 getInstance(Application application) {
        if (instance == null) {
            instance = new por09kz66ftke3();
        }
        return instance;
    }

    /** Attach step after the SDK components; it does nothing. */
    public void a(Context appContext) {
    }
}
