/*
 * Plain data holder for one ad of a socket session, with getters and setters for its fields. Its
 * natural order is by price, highest first, so sorting a list of beans gives descending prices.
 */
package com.galtenor.kxqp.splash.bean;

import org.json.JSONObject;

/** One ad of a socket session; sorting puts the highest price first. */
public class ParallelAdBean implements Comparable<ParallelAdBean> {
    private String tag;
    private String id;
    private String logicPlat;
    /**
     * Platform code passed to InitFactory.initAdFactory to pick the ad factory.
     */
    private int adPlat;
    private String adId;
    /**
     * Compared by the parallel core to pick a group's winner, and added to action reports as
     * price_param.
     */
    private int price;
    /**
     * Milliseconds a bean may take to load before the parallel core counts it as failed.
     */
    private int out_time;
    private int ok_per;
    /**
     * Printed as sid by toString.
     */
    private int arrayIndex;
    private int is_now;
    private int codeId;
    private boolean competeAd;
    private JSONObject adData;

    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public void setId(String id) { this.id = id; }
    public void setLogicPlat(String logicPlat) { this.logicPlat = logicPlat; }
    public int getAdPlat() { return adPlat; }
    public void setAdPlat(int adPlat) { this.adPlat = adPlat; }
    public String getAdId() { return adId; }
    public void setAdId(String adId) { this.adId = adId; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public int getOut_time() { return out_time; }
    public void setOut_time(int out_time) { this.out_time = out_time; }
    public void setOk_per(int ok_per) { this.ok_per = ok_per; }
    public int getArrayIndex() { return arrayIndex; }
    public void setArrayIndex(int arrayIndex) { this.arrayIndex = arrayIndex; }
    public int getIs_now() { return is_now; }
    public void setIs_now(int is_now) { this.is_now = is_now; }
    public int getCodeId() { return codeId; }
    public void setCodeId(int codeId) { this.codeId = codeId; }
    public boolean isCompeteAd() { return competeAd; }
    public void setCompeteAd(boolean competeAd) { this.competeAd = competeAd; }
    public JSONObject getAdData() { return adData; }
    public void setAdData(JSONObject adData) { this.adData = adData; }

    @Override
    public int compareTo(ParallelAdBean other) {
        // The arguments are swapped to sort in descending order. For example, prices 100, 300 and
        // 200 sort to 300, 200, 100. Equal prices compare as 0, so a stable sort keeps their
        // order.
        return Integer.compare(other.price, price);
    }

    @Override
    public String toString() {
        return "ParallelAdBean{plat=" + adPlat + ", adId='" + adId + "', price=" + price
                + ", sid=" + arrayIndex + ", out_time=" + out_time + ", code=" + codeId + ", tag='" + tag + "'}";
    }
}
