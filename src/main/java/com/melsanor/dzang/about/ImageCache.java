/*
 * Loads images by file name from the app's private "images" folder and keeps each decoded bitmap
 * in a process-wide map. has checks only the file; decodeBitmap checks the map first and reads
 * from disk only on a miss.
 */
package com.melsanor.dzang.about;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Images stored under files/images, decoded once and kept in memory. */
public class ImageCache {

    /**
     * Created lazily under the class lock with the application context, so the cache does not hold
     * on to an activity.
     */
    private static ImageCache instance;
    private final File dir;
    /**
     * Entries are only ever added, so a decoded bitmap stays in memory for the life of the
     * process.
     */
    private final Map<String, Bitmap> bitmaps = new ConcurrentHashMap<>();

    private ImageCache(Context context) {
        dir = new File(context.getFilesDir(), "images");
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * True only for a regular file; a missing name or a folder with that name gives false.
     */
    public boolean has(String name) {
        return new File(dir, name).isFile();
    }

    /** The stored image of this name, or null when there is none. */
    public Bitmap decodeBitmap(String name) {
        Bitmap bitmap = bitmaps.get(name);
        if (bitmap == null && has(name)) {
            bitmap = BitmapFactory.decodeFile(new File(dir, name).getPath());
            // The null check is needed because ConcurrentHashMap rejects null values. Leaving
            // failed decodes out of the map also lets a later call try again.
            if (bitmap != null) bitmaps.put(name, bitmap);
        }
        return bitmap;
    }
}
