/*
 * Runs the banner flows against a local AdServerStub started before each test on a free port and
 * registered under SocketSettings. Results are read from several places: BannerPagerView count and
 * visibility, AppLog events matched by event name and by the da_tag or da_ad_pull_status param,
 * the server's session count, and the private bannerShowTime field read by reflection. waitFor
 * drains the main looper between short sleeps, because pulls finish on other threads and post
 * their results back. Tests that change the ad data start their own server on a temporary copy and
 * repoint the address.
 */
package com.melsanor.dzang.parallelad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.app.content.avds.socket.SocketSettings;
import com.android.app.content.avds.stub.AdServerStub;
import com.bytedance.applog.AppLog;
import com.melsanor.dzang.MainActivity;
import com.melsanor.dzang.R;
import com.melsanor.dzang.about.VipStateHelper;
import com.melsanor.dzang.ads.banner.BannerAd;
import com.melsanor.dzang.ads.banner.BannerAdManager;
import com.melsanor.dzang.ads.banner.BannerPagerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The banner job: pull over the stand-in ad server, choose, show, close; VIP and trial; focus time; pull on return. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdParallelManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in every test, so session counts start from that test's own connections.
     */
    private AdServerStub adServer;

    @Before
    public void startAdServer() throws Exception {
        adServer = AdServerStub.start(0, new File(AdServerStub.DEFAULT_DATA));
        app.getSharedPreferences(SocketSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(SocketSettings.KEY_SERVER_ADDRESS, "127.0.0.1:" + adServer.getPort()).commit();
    }

    @After
    public void stopAdServer() throws Exception {
        adServer.stop();
    }

    /**
     * Up to 200 rounds of 25 ms (about 5 s). The assertion message marks a timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void mainScreenShowsTheFirstGroupsAdAndItsCloseHidesTheBanner() throws Exception {
        // Building MainActivity starts the banner pull.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BannerPagerView banner = activity.findViewById(R.id.cb);
        waitFor(() -> banner.getCount() > 0);

        // Exactly one banner, from the first group. The small title layout is used and the large
        // title stays hidden.
        assertEquals(1, banner.getCount());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adv_title_fl).getVisibility());
        assertEquals("PlainAd plain_banner_1", text(activity, R.id.adv_title_little));
        assertEquals("ad unit plain_banner_1", text(activity, R.id.adv_dec_little));
        assertEquals(View.GONE, activity.findViewById(R.id.adv_title).getVisibility());
        assertEquals(app.getString(R.string.ad_click_see), text(activity, R.id.tv_button));

        // The close button opens a popup. Only confirming in that popup hides the banner and its
        // title frame.
        activity.findViewById(R.id.btn_close_ad).performClick();
        // The popup is taken from the application shadow as the most recently shown one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.banner_close2).performClick();
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adv_title_fl).getVisibility());
    }

    @Test
    public void vipOrTrialUserSeesNoBannerAfterThePull() throws Exception {
        for (boolean trial : new boolean[]{false, true}) {
            // First pass: VIP type 2. Second pass: type 0 with a trial ending an hour from now, in
            // seconds.
            VipStateHelper.setVipType(app, trial ? 0 : 2);
            if (trial) VipStateHelper.setTrialEndTime(app, System.currentTimeMillis() / 1000 + 3600);
            // Only events after this count are scanned, so the first pass's report cannot satisfy
            // the second pass.
            int before = AppLog.getEvents().size();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // the pull's result is reported before the VIP rule is applied
            waitFor(() -> AppLog.getEvents().stream().skip(before)
                    .anyMatch(e -> "da_ad_event_show".equals(e.optString("event"))
                            && "stub_banner".equals(e.optJSONObject("params").optString("da_tag"))));
            // Another idle lets the VIP rule's work run after the report before the banner is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();

            BannerPagerView banner = activity.findViewById(R.id.cb);
            assertEquals(0, banner.getCount());
            assertEquals(View.GONE, banner.getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.adv_title_fl).getVisibility());
        }
    }

    @Test
    public void mainScreenPullsTheBannerAgainOnReturnAfterTheInterval() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BannerPagerView banner = controller.get().findViewById(R.id.cb);
        // The baseline is read only after at least two sessions, so the later +1 check counts the
        // return pull alone.
        waitFor(() -> banner.getCount() > 0 && adServer.getSessionCount() >= 2);
        BannerAd first = banner.getBanner(0, false);
        int sessions = adServer.getSessionCount();

        // back before the interval (20 s by default): no new pull
        controller.pause().stop().restart().start().resume();
        // Gives a pull time to start. None may start, so the count and the banner object stay the
        // same.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sessions, adServer.getSessionCount());
        assertSame(first, banner.getBanner(0, false));

        // pauseInterval 0 means the next return is already past the interval.
        app.getSharedPreferences("adConfig", Context.MODE_PRIVATE).edit()
                .putString("banner_interval", "{\"pauseInterval\":0}").commit();
        controller.pause().stop().restart().start().resume();
        // The banner object changes once the new pull lands, after exactly one more session, and
        // one visible banner remains.
        waitFor(() -> banner.getBanner(0, false) != first);
        assertEquals(sessions + 1, adServer.getSessionCount());
        assertEquals(1, banner.getCount());
        assertEquals(View.VISIBLE, banner.getVisibility());
        controller.pause().stop().destroy();
    }

    /** Waits for the pull's result report with status on a new manager, then asks it for the next pull. */
    private static BannerAdLoader pullAndPullAgain(Activity activity, String status) throws Exception {
        NativeAdParallelManager manager = new NativeAdParallelManager(activity);
        int before = AppLog.getEvents().size();
        // The first request must start a pull and return its loader.
        assertNotNull(manager.getParallelNativeAd(activity, 1, 1));
        waitFor(() -> AppLog.getEvents().stream().skip(before)
                .anyMatch(e -> "da_ad_event_show".equals(e.optString("event"))
                        && status.equals(e.optJSONObject("params").optString("da_ad_pull_status"))));
        shadowOf(Looper.getMainLooper()).idle();
        // Asked after the report. A non-null loader means the earlier pull ended and no longer
        // blocks the next one.
        return manager.getParallelNativeAd(activity, 1, 1);
    }

    @Test
    public void aPullWithNoSdkAdsOrForAVipUserEndsAndLetsTheNextPullStart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.banner_area);
        // A plain Activity gets the banner layout and BannerAdManager set up, without
        // MainActivity.
        BannerAdManager.getInstance().initBanner(activity, activity.findViewById(android.R.id.content), false, false);
        File noSdk = File.createTempFile("ads", ".json");
        // A temporary copy in which entry id 12 is typed "none" instead of "sdk".
        Files.writeString(noSdk.toPath(), Files.readString(new File(AdServerStub.DEFAULT_DATA).toPath())
                .replace("\"ty\": \"sdk\", \"id\": 12", "\"ty\": \"none\", \"id\": 12"));
        AdServerStub server = AdServerStub.start(0, noSdk);
        app.getSharedPreferences(SocketSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(SocketSettings.KEY_SERVER_ADDRESS, "127.0.0.1:" + server.getPort()).commit();
        // With no SDK banner the pull reports its own status, and a new pull can still start.
        assertNotNull(pullAndPullAgain(activity, "广告拉取失败"));
        server.stop();
        noSdk.delete();

        app.getSharedPreferences(SocketSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(SocketSettings.KEY_SERVER_ADDRESS, "127.0.0.1:" + adServer.getPort()).commit();
        // Back on the shipped data with a VIP user. The pull reports its status and the next pull
        // is still granted.
        VipStateHelper.setVipType(app, 2);
        assertNotNull(pullAndPullAgain(activity, "广告拉取成功"));
    }

    @Test
    public void focusTimeCountsOnlyTheFocusedSpans() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        activity.setContentView(R.layout.banner_area);
        BannerAdManager.getInstance().initBanner(activity, activity.findViewById(android.R.id.content), false, false);
        NativeAdParallelManager manager = new NativeAdParallelManager(activity);
        BannerAdLoader loader = manager.getParallelNativeAd(activity, 1, 1);
        assertNotNull(loader);
        // A non-zero show time means the banner is on screen.
        waitFor(() -> loader.getShowTime() != 0);
        // bannerShowTime holds the focused milliseconds added up at each loss of focus.
        Field shown = NativeAdParallelManager.class.getDeclaredField("bannerShowTime");
        shown.setAccessible(true);

        // before any loss, a gain moves the show time to now
        long t0 = System.currentTimeMillis();
        controller.windowFocusChanged(true);
        assertTrue(loader.getShowTime() >= t0);
        long showTime = loader.getShowTime();

        Thread.sleep(40);
        long t1 = System.currentTimeMillis();
        controller.windowFocusChanged(false);
        long first = shown.getLong(manager);
        // The first span runs from the show time to this loss, so it lies between t1 − showTime
        // and now − showTime.
        assertTrue(first >= t1 - showTime && first <= System.currentTimeMillis() - showTime);

        // a repeated loss is ignored; an unfocused span is not counted
        Thread.sleep(40);
        controller.windowFocusChanged(false);
        assertEquals(first, shown.getLong(manager));

        // A new focused span starts here.
        long t2 = System.currentTimeMillis();
        controller.windowFocusChanged(true);
        Thread.sleep(40);
        controller.windowFocusChanged(false);
        long second = shown.getLong(manager) - first;
        // The added span is at least the 40 ms slept and no longer than the time since t2.
        assertTrue(second >= 40 && second <= System.currentTimeMillis() - t2);
    }

    @Test
    public void bannerIntervalIsTheConfiguredValueOr20() {
        NativeAdParallelManager manager = new NativeAdParallelManager(app);
        // With no config, the interval is 20.
        assertEquals(20, manager.getBannerInterval(app));
        for (String[] c : new String[][]{{"{\"pauseInterval\":45}", "45"}, {"{not json", "20"},
                {"null", "20"}, {"{\"pauseInterval\":\"x\"}", "20"}, {"", "20"}}) {
            app.getSharedPreferences("adConfig", Context.MODE_PRIVATE).edit().putString("banner_interval", c[0]).commit();
            // The raw config string is the assertion message, so a failure names the failing case.
            assertEquals(c[0], Integer.parseInt(c[1]), manager.getBannerInterval(app));
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
