/*
 * Singleton whose init is empty, so calling it any number of times has no effect.
 */
package com.melsanor.dzang.about;

import android.content.Context;

/** The account pages' manager; the pages of this build need nothing set up at init. */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
