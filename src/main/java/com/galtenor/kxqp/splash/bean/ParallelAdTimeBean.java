/*
 * Holds the ad timing read from config; BannerBean's pause interval starts at 20 seconds and has
 * no setter to change it.
 */
package com.galtenor.kxqp.splash.bean;

/** Timing settings of the parallel ads (stored as JSON in the ad config). */
public class ParallelAdTimeBean {

    /** The banner's setting, e.g. {"pauseInterval": 20}: seconds between banner pulls. */
    public static class BannerBean {
        private int pauseInterval = 20;

        public int getPauseInterval() {
            return pauseInterval;
        }
    }
}
