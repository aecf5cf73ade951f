/*
 * Owner-side listener for a shown ad; its action codes match BaseAvd's 1004 shown and 1005
 * clicked.
 */
package com.android.app.content.avds;

import java.util.Map;

/** What an ad loader's owner hears of the shown ad: its actions (1004 shown, 1005 clicked), its dismissal and the moment to remember. */
public interface CallBackForAdAction {
    void onHandle(int action, Map<String, Object> map);

    void onAdDismiss();

    void onRemember();
}
