/*
 * Manages plugin jars in the app's private "plugins" folder: init only makes sure the folder
 * exists, and load hands each jar in it to JarLoader.
 */
package com.melsanor.dzang.about;

import android.content.Context;

import com.galtenor.kxqp.util.JarLoader;

import java.io.File;

/** Plugins are jars in the app's "plugins" folder: init makes the folder, load loads each jar. */
public class PluginLoader {

    private static final PluginLoader INSTANCE = new PluginLoader();

    public static PluginLoader getInstance() {
        return INSTANCE;
    }

    private static File dir(Context context) {
        // getDir creates the folder when it is missing, which is all init relies on.
        return context.getDir("plugins", Context.MODE_PRIVATE);
    }

    public void init(Context context) {
        dir(context);
    }

    public void load(Context context) {
        // Only names ending in ".jar" are taken. listFiles gives null when the folder cannot be
        // read, and the loop follows listFiles order, which is not sorted.
        File[] jars = dir(context).listFiles((d, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        for (File jar : jars) {
            JarLoader.load(context, jar.getName(), jar.getPath());
        }
    }
}
