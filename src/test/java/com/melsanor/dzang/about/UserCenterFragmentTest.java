package com.melsanor.dzang.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import com.melsanor.dzang.stub.BackendServer;
import com.melsanor.dzang.util.enc.AES;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

    private static View row(FragmentActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.user_center_recycler_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String started(FragmentActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mainScreenMenuOpensPagesAndChecksForUpdate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AdServerStub adServer = AdServerStub.start(0, new File(AdServerStub.DEFAULT_DATA));
        BackendServer backend = BackendServer.start(0, new File(BackendServer.DEFAULT_DATA));
        app.getSharedPreferences(SocketSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(SocketSettings.KEY_SERVER_ADDRESS, "127.0.0.1:" + adServer.getPort()).commit();
        app.getSharedPreferences("debug", Context.MODE_PRIVATE).edit()
                .putString("debug_server", "http://127.0.0.1:" + backend.getPort()).commit();
        GUB.checkDebugSever();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            int[] titles = {R.string.vip_center, R.string.new_version_publish, R.string.privacy_setting, R.string.about};
            RecyclerView list = main.findViewById(R.id.user_center_recycler_list);
            assertEquals(4, list.getAdapter().getItemCount());
            for (int i = 0; i < 4; i++) {
                assertEquals(main.getString(titles[i]), ((TextView) row(main, i).findViewById(R.id.item_name)).getText().toString());
            }

            row(main, 0).performClick();
            assertEquals(VipPayActivity.class.getName(), started(main));
            row(main, 3).performClick();
            Intent about = shadowOf(main).getNextStartedActivity();
            assertEquals(AboutActivity.class.getName(), main.getPackageManager().resolveActivity(about, 0).activityInfo.name);

            // the backend's version is the installed one
            row(main, 1).performClick();
            String latest = main.getString(R.string.now_is_new_version);
            for (int i = 0; i < 100 && !latest.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(latest, ShadowToast.getTextOfLatestToast());
        } finally {
            adServer.stop();
            backend.stop();
        }
    }

    @Test
    public void profileShowsNicknameMaskedPhoneAndValidityByVipType() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = controller.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserCenterFragment()).commitNow();

        assertEquals(host.getString(R.string.user_unlogin), text(host, R.id.tv_user_name));
        assertEquals(host.getString(R.string.unlogin_suggestion), text(host, R.id.tv_user_end_time));
        host.findViewById(R.id.user_info_layout).performClick();
        assertEquals(LoginActivity.class.getName(), started(host));

        SharedPreferences user = app.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE);
        user.edit().putString(CommonData.USER_ID, AES.encrypt("42"))
                .putString(CommonData.USER_PHONENUMBER, AES.encrypt("13812345678")).commit();
        controller.pause().resume();
        assertEquals("138****5678", text(host, R.id.tv_user_name));
        String head = host.getString(R.string.validity_time);
        assertEquals(head + "-", text(host, R.id.tv_user_end_time));
        host.findViewById(R.id.user_info_layout).performClick();
        assertEquals(UserInfoActivity.class.getName(), started(host));

        user.edit().putString(CommonData.USER_NICKNAME, AES.encrypt("Momo")).commit();
        SpUtil.putString(app, "alipay", "vip_validity_time", "1700049600");
        VipStateHelper.setVipType(app, 3);
        controller.pause().resume();
        assertEquals("Momo", text(host, R.id.tv_user_name));
        assertEquals(head + "2023.11.15", text(host, R.id.tv_user_end_time));

        VipStateHelper.setVipType(app, 5);
        controller.pause().resume();
        assertEquals(host.getString(R.string.no_ad_vip_end_time) + "2023.11.15", text(host, R.id.tv_user_end_time));

        // expired: the date, then the due text with its last three characters in red
        VipStateHelper.setVipType(app, 4);
        controller.pause().resume();
        String expired = head + "2023.11.15 " + host.getString(R.string.has_due_time);
        assertEquals(expired, text(host, R.id.tv_user_end_time));
        Spanned shown = (Spanned) ((TextView) host.findViewById(R.id.tv_user_end_time)).getText();
        ForegroundColorSpan[] red = shown.getSpans(0, expired.length(), ForegroundColorSpan.class);
        assertEquals(1, red.length);
        assertEquals(0xFFFF0000, red[0].getForegroundColor());
        assertEquals(expired.length() - 3, shown.getSpanStart(red[0]));
    }
}
