/*
 * Checks through AppLog's stored header and profile that the app's start has set analytics up with
 * its channel, version and device values. It also checks that BiManager.init ignores a null config
 * or one whose main or sub channel is zero. The second test reads the device id before and after
 * the calls to tell whether AppLog was set up again.
 */
package com.example.bytedancebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BiManagerTest {

    @Test
    public void appStartInitsAnalyticsAndSendsCommonFields() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs whatever the start left queued on the main looper before the header and profile are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        int version = DualaidApkInfoUser.getCurrentApkVersion(app);
        Map<String, Object> header = AppLog.getHeaderInfo();
        assertEquals("10000027", header.get("aid"));
        // The channel is the main and sub channel ids joined by an underscore; the second test's 7
        // and 5 give 7_5.
        assertEquals(DualaidApkInfoUser.getMainChId(app) + "_" + DualaidApkInfoUser.getSubChId(app),
                header.get("channel"));
        assertEquals(version, header.get("da_app_version_code"));
        assertEquals(version, header.get("da_app_vm_version_code"));
        assertEquals(DualaidApkInfoUser.getFirstApkVersion(app), header.get("da_app_first_version_code"));

        JSONObject profile = AppLog.getProfile();
        assertEquals(version, profile.opt("da_app_version_code"));
        assertEquals(Boolean.FALSE, profile.opt("da_user_is_svip"));
        assertEquals(Runtime.getRuntime().availableProcessors(), profile.opt("da_cpu_cores"));
        assertEquals(android.os.Process.is64Bit() ? "64" : "32", profile.opt("da_user_abi"));
    }

    @Test
    public void initRefusesAZeroChannelOrSubChannel() {
        Application app = RuntimeEnvironment.getApplication();
        String did = AppLog.getDid();

        BiManager.init(app, new BiConfig.Builder().setMainChId(0).setSubChId(5).build());
        BiManager.init(app, new BiConfig.Builder().setMainChId(7).setSubChId(0).build());
        BiManager.init(app, null);
        // An unchanged device id shows that none of the three rejected calls re-initialised
        // AppLog.
        assertEquals(did, AppLog.getDid());

        BiManager.init(app, new BiConfig.Builder().setMainChId(7).setSubChId(5).build());
        // Only with both ids non-zero does init take effect, and that changes the device id.
        assertNotEquals(did, AppLog.getDid());
        assertEquals("7_5", AppLog.getHeaderInfo().get("channel"));
    }
}
