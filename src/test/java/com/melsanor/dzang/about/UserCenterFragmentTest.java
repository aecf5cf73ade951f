/*
 * Covers the user-centre menu and profile header, hosted in MainActivity or in a bare
 * FragmentActivity with UserCenterFragment added. Menu rows open their pages, and the update entry
 * asks a local backend and shows a dialog when a newer version exists. The update dot stays with
 * its entry when the earning entry is present. The profile line shows the login state, a masked
 * phone or a nickname, and a VIP expiry tail. Server addresses are written through the app's own
 * preferences, and GUB.checkDebugSever is called after the debug address is set. Row lookups force
 * a layout first, because RecyclerView only creates view holders during layout.
 */
package com.melsanor.dzang.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.content.avds.socket.SocketSettings;
import com.android.app.content.avds.stub.AdServerStub;
import com.galtenor.kxqp.util.CommonData;
import com.melsanor.dzang.GUB;
import com.melsanor.dzang.MainActivity;
import com.melsanor.dzang.R;
import com.melsanor.dzang.ads.banner.VipPayActivity;
import com.melsanor.dzang.parallelad.banner.XiaoManConfig;
import com.melsanor.dzang.stub.BackendServer;
import com.melsanor.dzang.util.enc.AES;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {
    /**
     * The field is filled when the test instance is created, so every test writes to the same
     * application's preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static View row(FragmentActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.user_center_recycler_list);
        // Exact width 480 and a height spec of 0, which is UNSPECIFIED mode, so the list can grow
        // to fit its rows. Layout then creates the holders that findViewHolderForAdapterPosition
        // returns.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String started(FragmentActivity activity) {
        // Takes the next started intent off the queue, so each call checks the activity launched
        // by the click just before it.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mainScreenMenuOpensPagesAndChecksForUpdate() throws Exception {
        AdServerStub ads = AdServerStub.start(0, new File(AdServerStub.DEFAULT_DATA));
        BackendServer backend = BackendServer.start(0, new File(BackendServer.DEFAULT_DATA));
        // The ad server is stored as host and port, and the backend as an http URL, as in
        // MainActivityTest.
        app.getSharedPreferences(SocketSettings.PREFS, 0).edit()
                .putString(SocketSettings.KEY_SERVER_ADDRESS, "127.0.0.1:" + ads.getPort()).commit();
        app.getSharedPreferences("debug", 0).edit().putString("debug_server", "http://127.0.0.1:" + backend.getPort()).commit();
        // Runs after both commits, so whatever it reads from the debug preferences already holds
        // the local backend.
        GUB.checkDebugSever();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The four rows carry no earning entry; the third test shows it once the switch and
            // spot id are set.
            int[] titles = {R.string.vip_center, R.string.new_version_publish, R.string.privacy_setting, R.string.about};
            assertEquals(4, ((RecyclerView) main.findViewById(R.id.user_center_recycler_list)).getAdapter().getItemCount());
            for (int i = 0; i < 4; i++) assertEquals(main.getString(titles[i]), text(row(main, i), R.id.item_name));

            row(main, 0).performClick();
            assertEquals(VipPayActivity.class.getName(), started(main));
            row(main, 3).performClick();
            // The About page is resolved through the package manager, so the started intent may
            // name it by action instead of by class.
            assertEquals(AboutActivity.class.getName(), main.getPackageManager()
                    .resolveActivity(shadowOf(main).getNextStartedActivity(), 0).activityInfo.name);

            row(main, 1).performClick();
            String latest = main.getString(R.string.now_is_new_version);
            // Polls up to about 5 s for the up-to-date toast, because the version check answers on
            // another thread.
            for (int i = 0; i < 100 && !latest.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(latest, ShadowToast.getTextOfLatestToast());
            // The version name 1.0.0 from the default backend data is stored under
            // KEY_NEW_VER_NAME in the PrefsHelper file.
            assertEquals("1.0.0", app.getSharedPreferences(PrefsHelper.FILE, 0).getString(CommonData.KEY_NEW_VER_NAME, null));
        } finally {
            ads.stop();
            backend.stop();
        }
    }

    /**
     * Waits until the latest alert dialog differs from the one passed in, so a reopened dialog is
     * not mistaken for the old one; null waits for the first. After about 5 s it returns whatever
     * is latest.
     */
    private static AlertDialog newDialog(AlertDialog before) throws InterruptedException {
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionShowsDialogToUpdateOrIgnore() throws Exception {
        File data = File.createTempFile("backend", ".json");
        // Copies the default backend data with the version entry changed from code 1 to 2 and
        // given a download URL. String.replace needs the default file's exact spacing, otherwise
        // the copy stays at version 1.
        Files.writeString(data.toPath(), Files.readString(new File(BackendServer.DEFAULT_DATA).toPath())
                .replace("{\"verCode\": 1, \"verName\": \"1.0.0\", \"url\": \"\"}",
                        "{\"verCode\": 2, \"verName\": \"2.0.0\", \"url\": \"https://dl.example/dzang.apk\"}"));
        BackendServer backend = BackendServer.start(0, data);
        app.getSharedPreferences("debug", 0).edit().putString("debug_server", "http://127.0.0.1:" + backend.getPort()).commit();
        GUB.checkDebugSever();
        try {
            ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
            FragmentActivity host = controller.get();
            // commitNow attaches the fragment at once, so its list exists for row below.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserCenterFragment()).commitNow();
            row(host, 1).performClick();
            AlertDialog dialog = newDialog(null);
            assertEquals(host.getString(R.string.update_found, "2.0.0"), shadowOf(dialog).getTitle().toString());
            // The negative button is the ignore choice: it sets update_ignore, and after the
            // resume the update row's red dot is gone.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(PrefsHelper.getInstance(app).getBoolean("update_ignore", false));
            // The dot is read only after this pause and resume, from the row as it stands after
            // the resume.
            controller.pause().resume();
            assertEquals(View.GONE, row(host, 1).findViewById(R.id.red_dot).getVisibility());

            row(host, 1).performClick();
            // The entry still offers the update after it was ignored; the positive button starts a
            // VIEW intent for the download URL.
            newDialog(dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent view = shadowOf(host).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://dl.example/dzang.apk", view.getDataString());
        } finally {
            backend.stop();
            data.delete();
        }
    }

    @Test
    public void updateDotStaysOnTheUpdateEntryBelowTheEarningEntry() {
        // With the switch on and a spot id set, the earning entry takes position 1 and moves the
        // update entry to 2.
        SpUtil.putBoolean(app, PrefsHelper.FILE, "fls_sdk_switch", true);
        XiaoManConfig.spotId = "7";
        try {
            ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
            FragmentActivity host = controller.get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserCenterFragment()).commitNow();
            assertEquals(host.getString(R.string.make_money_per_day), text(row(host, 1), R.id.item_name));
            // The new-version flag, set after the fragment is shown, shows its dot on position 2
            // after a resume, not on the earning row at 1.
            SpUtil.putBoolean(app, PrefsHelper.FILE, CommonData.KEY_HAS_NEW_VERSION, true);
            controller.pause().resume();
            assertEquals(View.GONE, row(host, 1).findViewById(R.id.red_dot).getVisibility());
            assertEquals(View.VISIBLE, row(host, 2).findViewById(R.id.red_dot).getVisibility());
        } finally {
            // Reset in finally because the spot id is static and would add the earning entry to
            // the menus of other tests.
            XiaoManConfig.spotId = null;
        }
    }

    @Test
    public void profileShowsNameMaskedPhoneAndExpiredTail() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = controller.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserCenterFragment()).commitNow();
        View root = host.getWindow().getDecorView();
        // With no user info stored, the name shows the not-logged-in text and the header opens
        // LoginActivity.
        assertEquals(host.getString(R.string.user_unlogin), text(root, R.id.tv_user_name));
        host.findViewById(R.id.user_info_layout).performClick();
        assertEquals(LoginActivity.class.getName(), started(host));

        SharedPreferences user = app.getSharedPreferences(CommonData.USER_INFO, 0);
        // User fields are stored encrypted with the AES helper and appear in plain text on screen.
        user.edit().putString(CommonData.USER_ID, AES.encrypt("42"))
                .putString(CommonData.USER_PHONENUMBER, AES.encrypt("13812345678")).commit();
        controller.pause().resume();
        // The eleven-digit phone keeps its first three and last four digits, with four asterisks
        // between them.
        assertEquals("138****5678", text(root, R.id.tv_user_name));
        host.findViewById(R.id.user_info_layout).performClick();
        assertEquals(UserInfoActivity.class.getName(), started(host));

        // nickname before phone; expired VIP type: red due tail
        user.edit().putString(CommonData.USER_NICKNAME, AES.encrypt("Momo")).commit();
        SpUtil.putString(app, "alipay", "vip_validity_time", "1700049600");
        // VIP type 4 with the validity time above must give the expired tail.
        VipStateHelper.setVipType(app, 4);
        controller.pause().resume();
        assertEquals("Momo", text(root, R.id.tv_user_name));
        // The tail is the validity label, the date written with dots as year.month.day, a space
        // and the due text.
        String expired = host.getString(R.string.validity_time) + "2023.11.15 " + host.getString(R.string.has_due_time);
        assertEquals(expired, text(root, R.id.tv_user_end_time));
        Spanned shown = (Spanned) ((TextView) host.findViewById(R.id.tv_user_end_time)).getText();
        ForegroundColorSpan[] red = shown.getSpans(0, expired.length(), ForegroundColorSpan.class);
        assertEquals(0xFFFF0000, red[0].getForegroundColor());
        // The first red span, in opaque red 0xFFFF0000, starts three characters before the end of
        // the text.
        assertEquals(expired.length() - 3, shown.getSpanStart(red[0]));
    }
}
