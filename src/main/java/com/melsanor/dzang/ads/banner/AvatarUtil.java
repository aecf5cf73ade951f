/*
 * Keeps avatar files in an "avatar" folder under the app's files directory. It loads them at
 * reduced size in two passes: first it reads only the image bounds, then it decodes with a
 * power-of-two sample size.
 */
package com.melsanor.dzang.ads.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** Users' avatar files ("usericon" + user) and their decoding and scaling. */
public class AvatarUtil {
    public static String getAvatarDir(Context context) {
        return new File(context.getFilesDir(), "avatar").getAbsolutePath();
    }

    public static String getIconDir(Context context) {
        return getAvatarDir(context);
    }

    /** Decodes the file sampled down to about maxWidth x maxHeight; null when it is missing or unreadable. */
    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
        // A missing file returns null before any decoding is tried.
        if (!new File(path).exists()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while one more halving would still meet both limits; e.g. a 1000x800
        // image with a 200x200 limit: 2 gives 500x400, 4 gives 250x200, 8 would give 125x100, so
        // the sample stays 4.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Crops from (x, y) to the bitmap's end and scales that to width x height. */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height, int x, int y) {
        // Takes the region from (x, y) to the bottom-right corner; x and y must be smaller than
        // the width and height, or createBitmap throws.
        Bitmap part = Bitmap.createBitmap(src, x, y, src.getWidth() - x, src.getHeight() - y);
        return Bitmap.createScaledBitmap(part, width, height, true);
    }
}
