/*
 * Process-wide holder of the platform factory cache that InitFactory fills. ConcurrentHashMap lets
 * threads read and add at once but rejects null keys and values. clear drops every factory, so the
 * next initAdFactory rebuilds them and loads the SDK classes again.
 */
package com.android.app.content.avds.manager;

import com.android.app.content.avds.AvdsFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Holds the platform factories InitFactory has made; clear drops them, so the next use makes them anew. */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public final Map<Integer, AvdsFactory> factories = new ConcurrentHashMap<>();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
        factories.clear();
    }
}
