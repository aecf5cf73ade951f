/*
 * Holds one process-wide list of banner image entries, guarded by the instance's lock;
 * cleanBannerList empties it.
 */
package com.android.app.content.avds;

import java.util.ArrayList;
import java.util.List;

/** Keeps the banner ad images already seen, so repeats can be filtered; cleaned when the banner resumes or ends. */
public class AvdImageFilterManager {
    private static final AvdImageFilterManager INSTANCE = new AvdImageFilterManager();
    private final List<String> bannerList = new ArrayList<>();

    public static AvdImageFilterManager getInstance() {
        return INSTANCE;
    }

    public synchronized void cleanBannerList() {
        bannerList.clear();
    }
}
