/*
 * Runs whole splash loads through SplashLoadManager under Robolectric. Each test writes or reuses
 * a session data file, serves it from AdServerStub on a free port, and calls loadSplash for
 * position 1. It then pumps the main looper until the callback fires. When an ad comes back, the
 * callback installs an action recorder and shows the ad in the container. The assertions check the
 * chosen bean, the title shown and the action reported.
 */
package com.android.app.content.avds.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.socket.SocketSettings;
import com.android.app.content.avds.stub.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SplashLoadManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout container = new FrameLayout(activity);
    /**
     * Every map the manager passes to onHandle, with the action code added under "action".
     */
    private final List<Map<String, Object>> actions = new ArrayList<>();
    /**
     * Set by the load callback and polled by the wait loop in load.
     */
    private boolean called;

    /** Splash session data: SDK beans (platform 7) {adId, price, sid}, then API ads (platform 1001) by price. */
    private static File data(String pullType, String ty, Object[][] sdk, int... api) throws Exception {
        StringBuilder ads = new StringBuilder();
        for (Object[] s : sdk) {
            ads.append(String.format("{\"ty\":\"sdk\",\"id\":1,\"ad_plat\":7,\"ad_id\":\"%s\",\"price\":%d,\"out_time\":2000,\"sid\":%d},",
                    s[0], s[1], s[2]));
        }
        for (int price : api) {
            ads.append("{\"ty\":\"api\",\"id\":2,\"ad_plat\":1001,\"ad_id\":\"api\",\"price\":").append(price)
                    .append(",\"ad_api_fill\":{\"code\":1,\"data\":{\"image\":\"http://127.0.0.1/a.png\",\"title\":\"API ad\"}}},");
        }
        File file = File.createTempFile("ads", ".json");
        // Every entry ends with a comma and the last one is trimmed. An empty set of entries
        // yields [], so data with only SDK ads or only API ads still parses.
        Files.write(file.toPath(), String.format("{\"sessions\":{\"splash\":{\"tag\":\"t\",\"pull_type\":\"%s\",\"ty\":\"%s\","
                + "\"pool_time_out\":3000}},\"ads\":{\"splash\":[%s]}}", pullType, ty,
                ads.length() == 0 ? "" : ads.substring(0, ads.length() - 1)).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private SplashLoadManager load(File dataFile, int port) throws Exception {
        return load(new SplashLoadManager(), dataFile, port);
    }

    /** Loads the splash at position 1 against the stand-in server on port (started from dataFile unless null). */
    private SplashLoadManager load(SplashLoadManager manager, File dataFile, int port) throws Exception {
        // With a null file no server is started, and the given port, typically a closed one, is
        // used as it is.
        AdServerStub server = dataFile == null ? null : AdServerStub.start(0, dataFile);
        activity.getSharedPreferences(SocketSettings.PREFS, Context.MODE_PRIVATE).edit().putString(
                SocketSettings.KEY_SERVER_ADDRESS, "127.0.0.1:" + (server == null ? port : server.getPort())).commit();
        // Reset on each load, so a manager reused across loads waits for this load's callback and
        // not the previous one's.
        called = false;
        manager.loadSplash(activity, 1, ad -> {
            called = true;
            if (ad != null) {
                // The recorder is installed only once an ad has arrived, just before showAd, so
                // the recorded actions begin with what the show reports.
                manager.setCallBackForAdAction(new CallBackForAdAction() {
                    public void onHandle(int action, Map<String, Object> map) {
                        map.put("action", action);
                        actions.add(map);
                    }

                    public void onAdDismiss() { }

                    public void onRemember() { }
                });
                manager.showAd(activity, container);
            }
        });
        // Up to 400 rounds of 25 ms, about 10 s in total. Each round runs queued main-looper work,
        // so callbacks posted to the main thread can fire.
        for (int i = 0; i < 400 && !called; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (server != null) server.stop();
        assertTrue(called);
        return manager;
    }

    private String shownTitle() {
        return findTitle(container);
    }

    /**
     * Searches depth-first and returns the text of the first TextView found, or null when the tree
     * has none.
     */
    private static String findTitle(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = findTitle(((ViewGroup) view).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }

    @Test
    public void showsTheHigherPricedAdOfTheSessionAndReportsItsShow() throws Exception {
        // shipped data: SDK ads at 300 and 200, API ad of platform 1030 bidding 450
        SplashLoadManager manager = load(new File(AdServerStub.DEFAULT_DATA), 0);
        assertEquals(1030, manager.getBestParallelAdBean().getAdPlat());
        assertEquals("夏日特惠", shownTitle());
        assertEquals(1, actions.size());
        // The one action recorded is the show, code 1004, and it carries the winner's platform and
        // price.
        assertEquals(1004, actions.get(0).get("action"));
        assertEquals(1030, actions.get(0).get("adPlat"));
        assertEquals(450, actions.get(0).get("price_param"));
    }

    @Test
    public void choosesSdkOnATieAndApiOnlyWhenItBidsMore() throws Exception {
        // An SDK bid of 300 against an API bid of 300 is a tie, and the tie goes to the SDK bean,
        // shown as "PlainAd plain_1".
        load(data("max", "v0", new Object[][]{{"plain_1", 300, 0}}, 300), 0);
        assertEquals("PlainAd plain_1", shownTitle());
        assertEquals(7, actions.get(0).get("adPlat"));

        container.removeAllViews();
        // One more unit, 301, is enough for the API ad to win.
        assertEquals(1001, load(data("max", "v0", new Object[][]{{"plain_1", 300, 0}}, 301), 0)
                .getBestParallelAdBean().getAdPlat());
        assertEquals("API ad", shownTitle());

        // the SDK ad fails to load (no ad unit id): the cheaper API ad wins
        container.removeAllViews();
        assertEquals(1001, load(data("max", "v0", new Object[][]{{"", 900, 0}}, 100), 0)
                .getBestParallelAdBean().getAdPlat());
        assertEquals("API ad", shownTitle());
    }

    @Test
    public void aLaterLoadOnTheSameManagerDecidesOnItsOwnAds() throws Exception {
        SplashLoadManager manager = load(data("max", "v0", new Object[][]{{"plain_1", 300, 0}}, 300), 0);
        assertEquals("PlainAd plain_1", shownTitle());
        // after destroy the SDK ad fails to load: the API ad wins, not the earlier SDK ad
        manager.destroy();
        container.removeAllViews();
        // This load's SDK bean has an empty id and fails, so the API bid of 100 wins even though
        // the earlier SDK ad bid 300.
        load(manager, data("max", "v0", new Object[][]{{"", 900, 0}}, 100), 0);
        assertEquals("API ad", shownTitle());
        // no destroy: the choice waits for this load's SDK ad, which shows through its loader
        container.removeAllViews();
        actions.clear();
        // An SDK bid of 500 beats an API bid of 300, and the show action again names platform 7.
        load(manager, data("max", "v0", new Object[][]{{"plain_2", 500, 0}}, 300), 0);
        assertEquals("PlainAd plain_2", shownTitle());
        assertEquals(7, actions.get(0).get("adPlat"));
    }

    @Test
    public void serverDownWithoutCacheGivesNullAndShowsNothing() throws Exception {
        AdServerStub server = AdServerStub.start(0, new File(AdServerStub.DEFAULT_DATA));
        int port = server.getPort();
        server.stop();
        // Points at the port of a stopped server, with no cached splash config. The callback still
        // fires, but no ad is given.
        SplashLoadManager manager = load(null, port);
        assertNull(manager.getBestSplashAd());
        assertEquals(0, container.getChildCount());
        assertTrue(actions.isEmpty());
    }

    @Test
    public void pullTypeAndProtocolChooseTheStrategy() throws Exception {
        // The cheap bean has sid 0 and the dear one sid 1, so under parallel the cheap bean's
        // group comes first and wins.
        Object[][] sdk = {{"cheap", 100, 0}, {"dear", 900, 1}};
        // max: all SDK ads in one group, the dearest wins
        SplashLoadManager manager = load(data("max", "v1", sdk), 0);
        assertTrue(manager.getHasNewConfig());
        assertEquals("dear", manager.getBestParallelAdBean().getAdId());
        // parallel: groups in order, the first group that loads wins
        String[][] cases = {{"v1", "ParallelStrategyV1"}, {"v2", "ParallelStrategyV2"}, {"v0", "OldParallelStrategy"}};
        for (String[] c : cases) {
            manager = load(data("parallel", c[0], sdk), 0);
            assertEquals("cheap", manager.getBestParallelAdBean().getAdId());
            // Reads the private adParallelStrategy field by reflection to check which class the
            // protocol ty selected: v1, v2, or the old strategy for v0.
            java.lang.reflect.Field field = SplashLoadManager.class.getDeclaredField("adParallelStrategy");
            field.setAccessible(true);
            assertEquals(c[1], field.get(manager).getClass().getSimpleName());
        }
    }
}
