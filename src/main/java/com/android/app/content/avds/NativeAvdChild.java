/*
 * The ad type AvdsFactory.getAD(1) makes; onResume restarts its video when the creative has one.
 */
package com.android.app.content.avds;

/** A native ad whose content (a video) resumes with the screen. */
public class NativeAvdChild extends NativeAvd {
    public void onResume() {
        play(true);
    }
}
