/*
 * Holds one flag that BannerAdManager sets to turn on the carousel.
 */
package com.melsanor.dzang.ads.banner;

public class CarouselUtil {
    public boolean enabled = false;
    
}
