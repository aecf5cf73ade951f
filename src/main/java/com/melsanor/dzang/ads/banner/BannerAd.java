/*
 * Holds one banner page: its ad id, the SDK ad object, the view the pager shows and its text
 * lines, plus a source platform and a price that are fixed at construction.
 */
package com.melsanor.dzang.ads.banner;

import android.view.View;

import com.android.app.content.avds.NativeAvd;

import java.util.ArrayList;
import java.util.List;

/** One banner page: its container view, its ad and its texts (0 title, 1 banner title line, 2 description). */
public class BannerAd {
    public String adId;
    public NativeAvd nativeAd;
    public View container;
    /**
     * The loader fills this list in the order title, text, text, so each line's meaning depends on
     * its position.
     */
    public List<String> texts = new ArrayList<>();
    public boolean visible = true;
    /** The ad's platform. */
    private final int ad_source;
    /** The ad's price. */
    private final int ad_bid;
    /** Exposure upload flag; the loader's SDK ads carry none (0). */
    private int ad_flag_upload;

    public BannerAd(String adId, NativeAvd nativeAd, View container, int adSource, int adBid) {
        this.adId = adId;
        this.nativeAd = nativeAd;
        this.container = container;
        this.ad_source = adSource;
        this.ad_bid = adBid;
    }

    public int getAd_source() {
        return ad_source;
    }

    public int getAd_bid() {
        return ad_bid;
    }

    public int getAd_flag_upload() {
        return ad_flag_upload;
    }
}
