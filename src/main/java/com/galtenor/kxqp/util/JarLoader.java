/*
 * Creates a DexClassLoader per jar file and keeps it in a process-wide concurrent map by jar name;
 * lookups fall back to the app's class loader when no jar was loaded.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dalvik.system.DexClassLoader;

/** Loads a dynamic jar into its own class loader, kept by jar name for the life of the process. */
public class JarLoader {

    private static final Map<String, ClassLoader> LOADERS = new ConcurrentHashMap<>();

    public static void load(Context context, String jarName, String path) {
        // A missing file leaves any earlier loader for this name in place.
        if (!new File(path).isFile()) {
            Log.w("JarLoader", "load: no jar at " + path);
            return;
        }
        // Replaces a previous loader of the same name; the app's loader is the parent, so jar code
        // can resolve app classes.
        LOADERS.put(jarName, new DexClassLoader(path, context.getCodeCacheDir().getPath(), null,
                context.getClassLoader()));
    }

    /** The class loader of a loaded jar, or the app's own where the jar was not loaded. */
    public static ClassLoader getClassLoader(Context context, String jarName) {
        ClassLoader loader = LOADERS.get(jarName);
        return loader != null ? loader : context.getClassLoader();
    }
}
