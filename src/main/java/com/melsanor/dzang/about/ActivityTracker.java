/*
 * Registers one set of activity lifecycle callbacks that keeps a list of live activities and hands
 * each event to the listener stored under the activity's exact class name. Activities are added on
 * create and removed on destroy, and getActivities returns a copy, so callers can iterate while
 * the list changes.
 */
package com.melsanor.dzang.about;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the live activities and forwards the lifecycle of one activity class to its listener. */
public class ActivityTracker {

    /** Lifecycle calls of the activities of the class a listener was added for. */
    public interface ActivityLifecycleListener {
        void onActivityCreated(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);
    }

    /**
     * Copy-on-write, so the callbacks and readers on other threads need no lock.
     */
    private static final List<Activity> activities = new CopyOnWriteArrayList<>();
    /**
     * Keys are fully qualified names as given by getClass().getName(); a subclass does not match
     * its parent's key.
     */
    private static final Map<String, ActivityLifecycleListener> listeners = new ConcurrentHashMap<>();

    /** One listener per activity class name; a new one replaces the old. */
    public static void addListener(String activityClassName, ActivityLifecycleListener listener) {
        listeners.put(activityClassName, listener);
    }

    public static List<Activity> getActivities() {
        // A snapshot: activities created or destroyed later do not show up in the returned list.
        return new ArrayList<>(activities);
    }

    private static ActivityLifecycleListener listenerOf(Activity activity) {
        return listeners.get(activity.getClass().getName());
    }

    /**
     * Call once per process: each call registers another set of callbacks, and each set adds every
     * created activity to the list again.
     */
    public static void track(Application application, String processName) {
        Log.d("ActivityTracker", "track: " + processName);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Added before the listener runs, so the listener already finds the activity in
                // getActivities.
                activities.add(activity);
                ActivityLifecycleListener l = listenerOf(activity);
                if (l != null) l.onActivityCreated(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ActivityLifecycleListener l = listenerOf(activity);
                if (l != null) l.onActivityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityLifecycleListener l = listenerOf(activity);
                if (l != null) l.onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ActivityLifecycleListener l = listenerOf(activity);
                if (l != null) l.onActivityPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ActivityLifecycleListener l = listenerOf(activity);
                if (l != null) l.onActivityStopped(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removed before the listener runs, so getActivities no longer includes it during
                // onActivityDestroyed.
                activities.remove(activity);
                ActivityLifecycleListener l = listenerOf(activity);
                if (l != null) l.onActivityDestroyed(activity);
            }
        });
    }
}
