package com.melsanor.dzang.process;

import android.content.Context;
import android.content.res.Configuration;

/** The lifecycle hooks the Application forwards: attach, onCreate, onTerminate and configuration changes. */
public abstract class por09kz66ftke1 {

    /** onCreate step. */
    public abstract void a(Context appContext);

    /** attachBaseContext step. */
    public abstract void a(Context appContext, String processName);

    /** onTerminate step. */
    public void a() {
    }

    /** onConfigurationChanged step. */
    public void a(Configuration config) {
    }
}
