/*
 * Sends ad events through the BiReport builder and finds each among AppLog's recorded events by a
 * unique tag. The tests check which fields arrive and when the price field is dropped. The price
 * switch and the ad-type whitelist are held on BiReport.Companion, so every test in the run shares
 * them.
 */
package com.example.bytedancebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bytedance.applog.AppLog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BiReportTest {

    @After
    public void priceSwitchOff() {
        // The switch is shared state, so without this reset a test that enabled it would leave
        // price reporting on for the next one.
        BiReport.Companion.setAdPriceEnabled(false);
    }

    /** Sends a splash-style ad event and returns the params AppLog recorded for it. */
    private static JSONObject send(String adType, String tag) {
        BiReport.newInstance()
                .putString("da_ad_type_new", adType)
                .putString("da_ad_pull_status", "广告拉取成功")
                .putInt("da_ad_plat", 3)
                .putString("da_ad_id", "ad-7")
                .putInt("da_ad_price", 120)
                .putString("da_tag", tag)
                .putLong("da_ad_diff_load_time", 450L)
                .apply("da_ad_event_show");
        // Other jobs of the started app report too: pick ours by its tag.
        for (JSONObject e : AppLog.getEvents()) {
            JSONObject params = e.optJSONObject("params");
            // Matching both the event name and da_tag keeps other recorded events from being taken
            // for this one, so each call needs its own tag.
            if ("da_ad_event_show".equals(e.optString("event")) && tag.equals(params.optString("da_tag"))) {
                return params;
            }
        }
        // No recorded event carried this tag, so the test fails here instead of checking a missing
        // object.
        throw new AssertionError("event not recorded: " + tag);
    }

    @Test
    public void adEventCarriesItsFieldsButNoPriceWhileTheSwitchIsOff() {
        JSONObject p = send("开屏广告", "off-1");
        assertEquals("开屏广告", p.optString("da_ad_type_new"));
        assertEquals("广告拉取成功", p.optString("da_ad_pull_status"));
        assertEquals(3, p.optInt("da_ad_plat"));
        assertEquals("ad-7", p.optString("da_ad_id"));
        assertEquals(450L, p.optLong("da_ad_diff_load_time"));
        // The price put as 120 is left out while the switch is off.
        assertFalse(p.has("da_ad_price"));
    }

    @Test
    public void priceIsDroppedForAdTypesOutsideTheWhitelistTheAppSet() {
        // The app's start set the whitelist from its channel flags (ads on: splash, interstitial, banner).
        BiReport.Companion.setAdPriceEnabled(true);
        assertEquals(120, send("开屏广告", "wl-1").optInt("da_ad_price"));
        assertEquals(120, send("Banner广告", "wl-2").optInt("da_ad_price"));
        // A type outside the whitelist loses its price even with the switch on.
        assertFalse(send("其他", "wl-3").has("da_ad_price"));

        // A null ad type is handled like a type outside the list: the price is dropped.
        assertFalse("no ad type is outside the list", send(null, "wl-4").has("da_ad_price"));
    }

    @Test
    public void anEmptyWhitelistKeepsThePriceOfEveryType() {
        // With an empty whitelist nothing is filtered, so the type dropped in the test above keeps
        // its price.
        BiReport.Companion.setAdTypeWhitelist(new ArrayList<>());
        BiReport.Companion.setAdPriceEnabled(true);
        assertEquals(120, send("其他", "empty-1").optInt("da_ad_price"));
    }
}
