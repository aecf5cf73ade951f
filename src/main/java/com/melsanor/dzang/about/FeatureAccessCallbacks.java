/*
 * Declares the listener that FreeTrialManager calls once per trial request: onError on any
 * failure, otherwise onSuccessWithState with two flags read from the answer.
 */
package com.melsanor.dzang.about;

/** Callbacks of FreeTrialManager. */
public class FeatureAccessCallbacks {

    public interface FeatureAccessListener {
        void onError();

        /** payDisabled: paying is switched off; enable: the trial turned the VIP rights on. */
        void onSuccessWithState(boolean payDisabled, boolean enable);
    }
}
