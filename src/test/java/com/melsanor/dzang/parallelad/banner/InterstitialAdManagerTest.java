/*
 * Tests when InterstitialAdManager allows an interstitial, plus full ad cycles against a local
 * AdServerStub. All timing state lives in preferences. "adSwitcher" holds the configured period,
 * the minimum gaps and each position's period origin. "adSwitcherTime" holds when each position
 * last showed; position 1 uses the bare key names and other positions add a "_n" suffix.
 * isFrequencyReady is called directly with times built from MIN. isInsertTimeOk adds the VIP,
 * new-user and cross-position checks on top. Cycles store the server address under SocketSettings
 * and then drain the main looper while the socket work runs.
 */
package com.melsanor.dzang.parallelad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.app.content.avds.socket.SocketSettings;
import com.android.app.content.avds.stub.AdServerStub;
import com.bytedance.applog.AppLog;
import com.melsanor.dzang.GUB;
import com.melsanor.dzang.MainActivity;
import com.melsanor.dzang.about.AppContextHolder;
import com.melsanor.dzang.about.VipStateHelper;
import com.melsanor.dzang.stub.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {
    /**
     * One minute in milliseconds. The tests build every time from it.
     */
    private static final long MIN = 60_000L;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Robolectric gives each test empty preferences, so every test starts with no origin and no
     * recorded show.
     */
    private final SharedPreferences settings = context.getSharedPreferences("adSwitcher", 0);
    private final SharedPreferences shown = context.getSharedPreferences("adSwitcherTime", 0);

    /** Period 30 min, minimum gap minGap min at position 1; the user started 48 h ago with a 24 h new-user window. */
    private void allowAds(int minGap) {
        settings.edit().putInt("interstitial_1_time", 30).putInt("interstitial_1_minInterTime", minGap)
                .putInt("new_user_hours", 24).commit();
        AppContextHolder.startPrefs(context).edit()
                .putLong("first_time", System.currentTimeMillis() - 48 * 60 * MIN).commit();
    }

    @Test
    public void mainScreenResumeShowsTheChosenAdAndRemembersIt() throws Exception {
        // The ad server supplies the ads and the backend answers the app's other requests. Both
        // use free ports.
        AdServerStub adServer = AdServerStub.start(0, new File(AdServerStub.DEFAULT_DATA));
        BackendServer backend = BackendServer.start(0, new File(BackendServer.DEFAULT_DATA));
        context.getSharedPreferences(SocketSettings.PREFS, 0).edit()
                .putString(SocketSettings.KEY_SERVER_ADDRESS, "127.0.0.1:" + adServer.getPort()).commit();
        context.getSharedPreferences("debug", 0).edit()
                .putString("debug_server", "http://127.0.0.1:" + backend.getPort()).commit();
        GUB.checkDebugSever();
        // Sets a 1-minute minimum gap. Nothing has been shown yet, so the resume check can pass.
        allowAds(1);
        long before = System.currentTimeMillis();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls up to 200 times, 25 ms apart. Position 1's last-show key is written only when an
        // interstitial is shown.
        for (int i = 0; i < 200 && !shown.contains("last_interstitial_time"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        adServer.stop();
        backend.stop();

        // The SDK ad (price 260) beats the API ad (220) and lies over the screen.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 0 is the activity's own layout and child 1 is the ad laid over it.
        assertEquals(2, content.getChildCount());
        assertNotNull(findText(content.getChildAt(1), "PlainAd plain_insert_1"));
        // The recorded show time is at or after the moment just before the activity was built.
        assertTrue(shown.getLong("last_interstitial_time", 0) >= before);
        // A second check inside the period refuses.
        assertFalse(InterstitialAdManager.isInsertTimeOk(activity));
    }

    /** One cycle at position 1 on manager against the stand-in server with data; its ad is shown. */
    private void cycle(InterstitialAdManager manager, Activity activity, File data) throws Exception {
        AdServerStub server = AdServerStub.start(0, data);
        context.getSharedPreferences(SocketSettings.PREFS, 0).edit()
                .putString(SocketSettings.KEY_SERVER_ADDRESS, "127.0.0.1:" + server.getPort()).commit();
        // initInsertParallel must accept position 1 before showInterstitialAd is called.
        assertTrue(manager.initInsertParallel(activity, 1));
        manager.showInterstitialAd(activity);
        // hasShowAd turns true once the cycle's ad is shown. The loop gives it about 5 s.
        for (int i = 0; i < 200 && !manager.hasShowAd(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
        assertTrue(manager.hasShowAd());
    }

    @Test
    public void laterCyclesChooseAndShowOnlyTheirOwnAds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAdManager manager = new InterstitialAdManager();
        File shipped = new File(AdServerStub.DEFAULT_DATA);
        cycle(manager, activity, shipped);
        // With the shipped data, the best bean is the SDK ad, platform 7.
        assertEquals(7, manager.getBestParallelAdBean().getAdPlat());
        // no SDK ads this time: the API ad wins, not the last cycle's SDK ad
        manager.destroy();
        File noSdk = File.createTempFile("ads", ".json");
        // A temporary copy of the data in which entry id 11 is typed "none" instead of "sdk".
        Files.writeString(noSdk.toPath(), Files.readString(shipped.toPath())
                .replace("\"ty\": \"sdk\", \"id\": 11", "\"ty\": \"none\", \"id\": 11"));
        cycle(manager, activity, noSdk);
        // Only the API ad, platform 1030, is left to win.
        assertEquals(1030, manager.getBestParallelAdBean().getAdPlat());
        // the SDK ad wins again and shows through its loader, not by the API route
        manager.destroy();
        // Events logged earlier are counted so that the check below scans only this cycle's
        // events.
        int before = AppLog.getEvents().size();
        cycle(manager, activity, shipped);
        assertEquals(7, manager.getBestParallelAdBean().getAdPlat());
        // None of this cycle's events may carry the pull status the API route logs before it shows
        // an ad.
        assertFalse(AppLog.getEvents().stream().skip(before)
                .anyMatch(e -> "广告即将展示".equals(e.optJSONObject("params").optString("da_ad_pull_status"))));
        noSdk.delete();
    }

    @Test
    public void vipUserIsRefusedFirst() throws Exception {
        // The user is made new by first_time = now and also VIP. The last reason logged must be
        // the VIP one, which shows the VIP check runs before the new-user check.
        allowAds(0);
        AppContextHolder.startPrefs(context).edit().putLong("first_time", System.currentTimeMillis()).commit();
        VipStateHelper.setVipType(context, 3);

        assertFalse(InterstitialAdManager.isInsertTimeOk(context));
        List<JSONObject> events = AppLog.getEvents();
        // The refusal reason is read from the params of the last AppLog event.
        JSONObject refusal = events.get(events.size() - 1).getJSONObject("params");
        assertEquals("VIP用户", refusal.getString("da_ad_time_not_ok_reason"));
    }

    @Test
    public void firstUseAndPeriodBoundary() {
        long now = System.currentTimeMillis();
        // First use: the origin is set now, so a show before it needs only the minimum gap.
        assertTrue(InterstitialAdManager.isFrequencyReady(context, 30, now - 2 * MIN, 1, 1));
        // Position 1 stores its origin under the unsuffixed key, and that origin is at or after
        // the call's start.
        long origin = settings.getLong("interstitial_start_time", 0);
        assertTrue(origin >= now);
        // The last show was 30 s ago, below the 1-minute gap, so the check refuses even on first
        // use.
        assertFalse(InterstitialAdManager.isFrequencyReady(context, 30, now - MIN / 2, 1, 1));

        // Origin T, last show T+40: the next boundary is T+60. Now = T+55 refuses and moves the origin there.
        settings.edit().putLong("interstitial_start_time", now - 55 * MIN).commit();
        // T = now − 55 min, last show T + 40. With a period of 30, the next boundary after the
        // last show is T + 60 = now + 5 min, which is still ahead, so the check refuses.
        assertFalse(InterstitialAdManager.isFrequencyReady(context, 30, now - 15 * MIN, 0, 1));
        // The origin moves exactly to that boundary, now + 5 min.
        assertEquals(now + 5 * MIN, settings.getLong("interstitial_start_time", 0));
        // Now = T+65 allows.
        settings.edit().putLong("interstitial_start_time", now - 65 * MIN).commit();
        // T = now − 65 min, last show T + 40, so the boundary T + 60 = now − 5 min has passed. The
        // gap is 0, so the check allows.
        assertTrue(InterstitialAdManager.isFrequencyReady(context, 30, now - 25 * MIN, 0, 1));
    }

    @Test
    public void clockBehindTheLastShow() {
        long now = System.currentTimeMillis();
        // Marks position 2 as used, with a previous period of 30 and an origin 5 minutes back.
        settings.edit().putBoolean("is_interstitial_used_2", true).putInt("interstitial_last_period_2", 30)
                .putLong("interstitial_start_time_2", now - 5 * MIN).commit();
        // Behind by at least the minimum gap: allowed.
        assertTrue(InterstitialAdManager.isFrequencyReady(context, 30, now + 20 * MIN, 10, 2));
        // Behind by less than the gap: refused.
        assertFalse(InterstitialAdManager.isFrequencyReady(context, 30, now + 5 * MIN, 10, 2));
        // Origin ahead of the clock too: allowed, and the origin moves to a boundary before now.
        settings.edit().putLong("interstitial_start_time_2", now + 30 * MIN).commit();
        // Origin now + 30 min and last show now + 40 min are both in the future.
        assertTrue(InterstitialAdManager.isFrequencyReady(context, 30, now + 40 * MIN, 10, 2));
        long origin = settings.getLong("interstitial_start_time_2", 0);
        // The new origin is at or before now and less than one 30-minute period behind it.
        assertTrue(origin <= now && origin > now - 30 * MIN);
    }

    @Test
    public void minimumGapToTheOtherPositions() {
        // 10-minute gap. Position 1 itself has never shown.
        allowAds(10);
        long now = System.currentTimeMillis();
        shown.edit().putLong("last_interstitial_time_2", now - 4 * MIN).commit();
        // Position 2 showed 4 minutes ago, inside the gap.
        assertFalse(InterstitialAdManager.isInsertTimeOk(context));
        shown.edit().putLong("last_interstitial_time_2", now - 11 * MIN)
                .putLong("last_interstitial_time_4", now - 3 * MIN).commit();
        // Position 2 is now clear, but position 4 showed 3 minutes ago. Every other position's
        // last show is checked.
        assertFalse(InterstitialAdManager.isInsertTimeOk(context));
        shown.edit().putLong("last_interstitial_time_4", now - 11 * MIN).commit();
        // Both other positions showed 11 minutes ago, outside the 10-minute gap.
        assertTrue(InterstitialAdManager.isInsertTimeOk(context));
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the string, or null.
     * contentEquals also matches styled text.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
