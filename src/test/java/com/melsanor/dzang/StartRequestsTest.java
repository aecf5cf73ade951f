/*
 * Starts the app against a local backend, or against a port where nothing listens, and checks what
 * start-up stores. That covers a device UUID, the interstitial timings, the earning spot id and
 * its switch, and the menu that follows from them. Requests finish on other threads, so await
 * polls while idling the main looper, and the checks come only after every awaited result is in.
 */
package com.melsanor.dzang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.util.OkNetUtil;
import com.melsanor.dzang.about.SpUtil;
import com.melsanor.dzang.about.VipStateHelper;
import com.melsanor.dzang.parallelad.banner.InterstitialAdManager;
import com.melsanor.dzang.parallelad.banner.NativeAdParallelManager;
import com.melsanor.dzang.parallelad.banner.XiaoManConfig;
import com.melsanor.dzang.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.ServerSocket;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** What the app loads from its backend at start: the device's UUID, the ad settings and the earning config. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartRequestsTest {

    private static Application startWith(String backend) throws Exception {
        // Static fields outlive a test, so the spot id and load callback are cleared before the
        // app starts; otherwise a value from an earlier test could satisfy the waits.
        XiaoManConfig.spotId = null;
        XiaoManConfig.loadCallback = null;
        MainActivityTest.storeSettings("127.0.0.1:1", backend);
        return RuntimeEnvironment.getApplication();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 s. It returns without failing when time runs out and
        // leaves the assertions after it to report what is missing.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startStoresTheUuidAdSettingsAndEarningConfigFromTheBackend() throws Exception {
        BackendServer backend = BackendServer.start(0, new File(BackendServer.DEFAULT_DATA));
        Application app = startWith("http://127.0.0.1:" + backend.getPort());
        SharedPreferences ids = app.getSharedPreferences("device_ids", 0);
        SharedPreferences adSwitcher = app.getSharedPreferences("adSwitcher", 0);
        // Waits for all three results, since any of them may land after the others.
        await(() -> ids.contains("uuid") && adSwitcher.contains("interstitial_1_time") && XiaoManConfig.spotId != null);

        // UUID.fromString throws if the stored value is not a UUID string, which fails the test.
        UUID.fromString(ids.getString("uuid", ""));
        assertEquals(30, adSwitcher.getInt("interstitial_1_time", -1));
        assertEquals(5, adSwitcher.getInt("interstitial_1_interstitial_jump_time", -1));
        // getBannerInterval must give 30 once these settings are stored.
        assertEquals(30, new NativeAdParallelManager(app).getBannerInterval(app));
        assertTrue(InterstitialAdManager.isInsertTimeOk(app));
        assertEquals("1024", XiaoManConfig.spotId);
        assertTrue(SpUtil.getBoolean(app, "app_info", "fls_sdk_switch", false));

        // A VIP user does not see the earning entry.
        VipStateHelper.setVipType(app, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four rows instead of the five a non-VIP user gets in MainActivityTest.
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.user_center_recycler_list)).getAdapter().getItemCount());
        backend.stop();
    }

    @Test
    public void aBackendThatIsDownLeavesThemUnset() throws Exception {
        int port;
        // Binding port 0 and closing the socket yields a port that was free a moment ago and now
        // has no listener, so requests to it fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        Application app = startWith("http://127.0.0.1:" + port);
        // A one-element array lets the anonymous callback hand its message out, because captured
        // locals must be effectively final.
        String[] failed = {null};
        // Installed after startWith cleared the field; onFailed records whatever message it
        // receives.
        XiaoManConfig.loadCallback = new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailed(String msg) {
                failed[0] = msg;
            }
        };
        // Waits for three signs that the start requests have ended: the callback's failure
        // message, a log under the first tag, and a log line starting with ad settings under the
        // second.
        await(() -> failed[0] != null && !ShadowLog.getLogsForTag("DualaidApkInfoUser").isEmpty()
                && ShadowLog.getLogsForTag("ParallelAdLoader").stream().anyMatch(log -> log.msg.startsWith("ad settings")));

        assertFalse(app.getSharedPreferences("device_ids", 0).contains("uuid"));
        // Nothing at all was written to adSwitcher.
        assertTrue(app.getSharedPreferences("adSwitcher", 0).getAll().isEmpty());
        // Without stored timings isInsertTimeOk is false, the opposite of the first test.
        assertFalse(InterstitialAdManager.isInsertTimeOk(app));
        assertNull(XiaoManConfig.spotId);
        // Cleared so the static field no longer holds this test's callback for later tests.
        XiaoManConfig.loadCallback = null;
    }
}
