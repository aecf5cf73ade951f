/*
 * Keeps the Application passed to its constructor and declares every por09kz66ftke1 hook as
 * native, so all of its lifecycle work runs in native code, which must be loaded before any call
 * or UnsatisfiedLinkError follows.
 */
package com.melsanor.dzang.process;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public class por09kz66ftke4 extends por09kz66ftke1 {

    private final Application application;
    private String processName;
    private boolean initialized;

    public por09kz66ftke4(Application application) {
        this.application = application;
    }

    @Override
    public native void a();

    @Override
    public native void a(Context appContext);

    @Override
    public native void a(Context appContext, String processName);

    @Override
    public native void a(Configuration config);

}
