/*
 * Loads splash ads (type 4) with no group time limit, so each group waits for every bean to answer
 * or reach its out_time.
 */
package com.android.app.content.avds.splash;

import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.strategy.AdParallelStrategy;

/** Old parallel splash loading: the groups in order, stopping at the first that loads an ad. */
public class OldParallelStrategy extends AdParallelStrategy<SplashAvd> {
    public OldParallelStrategy() {
        super(4);
    }
}
