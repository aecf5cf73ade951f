/*
 * A single-method callback; implementations free whatever they hold when release is called.
 */
package com.melsanor.dzang.parallelad.banner;

/** Listener for banner ad events; released when the banner pauses or is destroyed. */
public interface AdEventListener {
    void release();
}
