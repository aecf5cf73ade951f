/*
 * Robolectric tests of the app's start-up path, driven through por09kz66ftke2: each check idles
 * the main looper so posted start work finishes, then reads log lines,
 * AppContextHolder.isMainProcess, the CommonData URL fields and the events, header and profile
 * kept by the AppLog stub. channel() wraps the application with replaced channel resources, so one
 * process can replay start-up under other channel switches, and start() runs a fresh
 * por09kz66ftke2 on such a context. AppLog's event list only grows, so most checks count events
 * from an index taken before the action. Static values a test changes are restored in finally
 * blocks.
 */
package com.melsanor.dzang.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.melsanor.dzang.DzangApplication;
import com.melsanor.dzang.R;
import com.melsanor.dzang.about.AppContextHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartHooksTest {

    /**
     * Robolectric builds the manifest's application before each test, so its own start-up has
     * already run once; the first test checks the traces of that run without calling start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs everything posted to the paused main looper; start work posted there only shows up in
     * logs and events after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True when any message logged under the tag contains the text, so a partial message is
     * enough.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    private static List<JSONObject> events() {
        return AppLog.getEvents();
    }

    /**
     * Looks only at events from index from onward, so a test can take events().size() before an
     * action and ask whether that action recorded the event; from equal to the size gives an empty
     * sublist and false.
     */
    private static boolean hasEvent(List<JSONObject> list, int from, String name) {
        for (JSONObject e : list.subList(from, list.size())) {
            if (name.equals(e.optString("event"))) return true;
        }
        return false;
    }

    /** The app's own context, with the shipped channel switches and sub-channel replaced. */
    private Context channel(boolean splashOnly, boolean ads, boolean special, int subCh) {
        Resources base = app.getResources();
        // Only the three channel booleans and sub_ch_id are replaced; every other id falls through
        // to the real resources, so everything else stays as shipped.
        Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                if (id == R.bool.ch_splash_only) return splashOnly;
                if (id == R.bool.ch_ad_enabled) return ads;
                if (id == R.bool.ch_special) return special;
                return base.getBoolean(id);
            }

            @Override
            public int getInteger(int id) {
                return id == R.integer.sub_ch_id ? subCh : base.getInteger(id);
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }

            // Returning the wrapper itself means code that moves to the application context still
            // reads the replaced resources rather than the real app's.
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
    }

    /**
     * Builds a new por09kz66ftke2 on the real app, calls the two-argument a and then the
     * one-argument a in that order, and idles the looper so posted work finishes before the caller
     * checks anything.
     */
    private por09kz66ftke2 start(Context context, String processName) {
        por09kz66ftke2 hooks = new por09kz66ftke2(app);
        hooks.a(context, processName);
        hooks.a(context);
        idle();
        return hooks;
    }

    @Test
    public void appStartRunsAttachAndOnCreateToTheEndWithBi() {
        idle();
        assertTrue(app instanceof DzangApplication);
        assertTrue(AppContextHolder.isMainProcess);
        assertTrue(logged("por09kz66ftke2", "attachInit: end"));
        assertTrue(logged("por09kz66ftke2", "it's ok2 initProcess"));
        assertTrue(logged("ParallelAdLoader", "start"));
        assertTrue(logged("por09kz66ftke2", "getINfo2BI: end2"));
        // The stub's header holds the channel given to AppLog.init or a later setHeaderInfo, so
        // this checks the channel string the start path handed over.
        assertEquals("27022_1", AppLog.getHeaderInfo().get("channel"));
        // The -1 default makes a missing profile field fail rather than match.
        assertEquals(DualaidApkInfoUser.getCurrentApkVersion(app), AppLog.getProfile().optInt("da_app_version_code", -1));
        assertTrue(hasEvent(events(), 0, "da_channel_stat"));
    }

    @Test
    public void onlyThePackageNamedProcessTakesTheMainPath() {
        idle();
        // Cleared by hand because the app's own start already set it; otherwise the check below
        // could not tell whether the :remote start left it alone.
        AppContextHolder.isMainProcess = false;
        int before = events().size();
        start(app, app.getPackageName() + ":remote");
        assertFalse(AppContextHolder.isMainProcess);
        // A process named package plus ":remote" must record no event at all.
        assertEquals(before, events().size());

        // No idle follows this call, so the flag and the event checked below must be in place as
        // soon as it returns.
        new por09kz66ftke2(app).a(app, app.getPackageName());
        assertTrue(AppContextHolder.isMainProcess);
        assertTrue(hasEvent(events(), before, "da_channel_stat"));
    }

    @Test
    public void initNewReportRunsOnlyForAnUnknownOrNewerFirstVersion() throws Exception {
        idle();
        // The installed version code becomes 7, which the cases below treat as the current
        // version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(7);
        // initNewReport is private, so it is reached by reflection; anything it throws arrives
        // wrapped in InvocationTargetException, which the test lets propagate.
        Method initNewReport = por09kz66ftke2.class.getDeclaredMethod("initNewReport", Context.class);
        initNewReport.setAccessible(true);
        por09kz66ftke2 hooks = new por09kz66ftke2(app);
        // Each pair is the stored first_version and the first version expected afterwards: 0
        // becomes 7 and records da_app_new_user, 5 stays 5, 8 (newer than the installed 7) is
        // reset to 7 and recorded, 7 stays with no event. An event is expected exactly when the
        // value changes.
        int[][] firstThenExpected = {{0, 7}, {5, 5}, {8, 7}, {7, 7}};
        for (int[] c : firstThenExpected) {
            AppContextHolder.startPrefs(app).edit().putInt("first_version", c[0]).commit();
            int before = events().size();
            initNewReport.invoke(hooks, app);
            // The message names the case, so a failure shows which stored value broke.
            assertEquals("first " + c[0], c[1], DualaidApkInfoUser.getFirstApkVersion(app));
            assertEquals("first " + c[0], c[0] != c[1], hasEvent(events(), before, "da_app_new_user"));
        }
        // With nav set in the hello preferences, an unknown first version stays 0, so that
        // preference keeps initNewReport from filling it in.
        app.getSharedPreferences("hello", Context.MODE_PRIVATE).edit().putBoolean("nav", true).commit();
        AppContextHolder.startPrefs(app).edit().putInt("first_version", 0).commit();
        initNewReport.invoke(hooks, app);
        assertEquals(0, DualaidApkInfoUser.getFirstApkVersion(app));
    }

    /**
     * Reports a price of 5 through BiReport and returns whether da_ad_price survived in the newest
     * recorded event's params; it relies on apply recording its event synchronously as the last
     * entry.
     */
    private static boolean priceKept(String adType) {
        BiReport.newInstance().putString("da_ad_type_new", adType).putInt("da_ad_price", 5).apply("t_whitelist");
        List<JSONObject> list = events();
        return list.get(list.size() - 1).optJSONObject("params").has("da_ad_price");
    }

    @Test
    public void adTypeWhitelistFollowsTheSplashFlagFirst() {
        idle();
        // Prices are only filtered with this global switch on; finally turns it back off for later
        // tests.
        BiReport.Companion.setAdPriceEnabled(true);
        try {
            // Splash-only wins even though ads are also enabled: only the splash ad type keeps its
            // price.
            start(channel(true, true, false, 1), app.getPackageName());
            assertTrue(priceKept("开屏广告"));
            assertFalse(priceKept("插屏广告"));

            // Without splash-only but with ads on, the interstitial and banner types keep the
            // price and rewarded video loses it.
            start(channel(false, true, false, 1), app.getPackageName());
            assertTrue(priceKept("插屏广告"));
            assertTrue(priceKept("Banner广告"));
            assertFalse(priceKept("激励视频"));

            // With ads off as well, rewarded video keeps its price, so the whitelist checked after
            // each start follows that start's channel.
            start(channel(false, false, false, 1), app.getPackageName());
            assertTrue(priceKept("激励视频"));
        } finally {
            BiReport.Companion.setAdPriceEnabled(false);
        }
    }

    @Test
    public void specialChannelSubChannel15SwitchesThreeUrls() {
        idle();
        // The three URL fields are static and writable, so they are saved here and written back in
        // finally.
        String privacy = CommonData.PRIVACY_17_URL;
        String summary = CommonData.PRIVACY_SUMMARY_MAJIA_URL;
        String membership = CommonData.URL_MEMBERSHIP_MAJIA;
        // A non-main process name shows the URL switch happens on that path too.
        String other = app.getPackageName() + ":remote";
        try {
            // Special with sub-channel 14, then sub-channel 15 without special: neither changes
            // the URLs.
            start(channel(false, true, true, 14), other);
            start(channel(false, true, false, 15), other);
            assertEquals(privacy, CommonData.PRIVACY_17_URL);
            assertEquals(summary, CommonData.PRIVACY_SUMMARY_MAJIA_URL);
            assertEquals(membership, CommonData.URL_MEMBERSHIP_MAJIA);

            // Only special together with sub-channel 15 copies the _15 variants into the three
            // fields.
            start(channel(false, true, true, 15), other);
            assertEquals(CommonData.PRIVACY_17_15_URL, CommonData.PRIVACY_17_URL);
            assertEquals(CommonData.PRIVACY_SUMMARY_MAJIA_15_URL, CommonData.PRIVACY_SUMMARY_MAJIA_URL);
            assertEquals(CommonData.URL_MEMBERSHIP_MAJIA_15, CommonData.URL_MEMBERSHIP_MAJIA);
        } finally {
            CommonData.PRIVACY_17_URL = privacy;
            CommonData.PRIVACY_SUMMARY_MAJIA_URL = summary;
            CommonData.URL_MEMBERSHIP_MAJIA = membership;
        }
    }
}
