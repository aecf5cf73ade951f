/*
 * Passes each lifecycle call on to a por09kz66ftke1 that is created as a por09kz66ftke2 during
 * attach.
 */
package com.melsanor.dzang;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.melsanor.dzang.process.por09kz66ftke1;
import com.melsanor.dzang.process.por09kz66ftke2;

/** The app's Application: forwards its four lifecycle calls to the process hooks. */
public class DzangApplication extends Application {

    private por09kz66ftke1 hooks;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Created here because attach is the first callback, so the hooks exist before onCreate
        // and the later callbacks use them.
        hooks = new por09kz66ftke2(this);
        hooks.a(base, Application.getProcessName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        hooks.a(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hooks.a(newConfig);
    }

    @Override
    public void onTerminate() {
        // The hooks run before super here, while the other callbacks call super first.
        hooks.a();
        super.onTerminate();
    }
}
