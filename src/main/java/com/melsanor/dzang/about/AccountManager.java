package com.melsanor.dzang.about;

import android.content.Context;

/** Holds the application context for the account pages. */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    private Context context;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
