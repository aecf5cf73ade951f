/*
 * Drives VipPayActivity under Robolectric against a local BackendServer. The debug_server
 * preference is set before the activity is built, so the activity sends its order requests to that
 * server. Responses arrive off the main thread, so await sleeps and drains the main looper until
 * the order list reaches the RecyclerView. Every click goes through click(), which moves the
 * looper clock forward first so that GameUtil's fast-click guard lets it through. The private
 * buildBatchOrderJson and showValidityTime and the totalPrice field are reached by reflection so
 * that the order JSON, the total and the validity text can be checked directly.
 */
package com.melsanor.dzang.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.melsanor.dzang.GUB;
import com.melsanor.dzang.GameUtil;
import com.melsanor.dzang.R;
import com.melsanor.dzang.about.SpUtil;
import com.melsanor.dzang.about.VipOrder;
import com.melsanor.dzang.about.VipStateHelper;
import com.melsanor.dzang.parallelad.banner.CommonAdapter;
import com.melsanor.dzang.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VipPayActivityTest {
    /**
     * Started again for each test. Its orders list holds what the activity submitted, so a test
     * can show that a pay click did or did not create an order.
     */
    private BackendServer backend;
    private ActivityController<VipPayActivity> controller;
    private VipPayActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port. getPort() reads the chosen port back for the
        // debug URL.
        backend = BackendServer.start(0, new File(BackendServer.DEFAULT_DATA));
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the address is stored before the server check and the
        // activity creation that follow.
        app.getSharedPreferences("debug", Context.MODE_PRIVATE).edit()
                .putString("debug_server", "http://127.0.0.1:" + backend.getPort()).commit();
        GUB.checkDebugSever();
        // the click guard's last click is static: a clock from an earlier test would block clicks
        ReflectionHelpers.setStaticField(GameUtil.class, "lastClickTime", 0L);
        // setup() takes the activity through create, start and resume, so its order request is
        // already under way when a test body starts.
        controller = Robolectric.buildActivity(VipPayActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // The activity is taken down in lifecycle order, then the per-test backend is stopped so
        // the next test starts its own.
        controller.pause().stop().destroy();
        backend.stop();
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), and idles the main looper each round so
     * callbacks posted by network threads run. The final assertTrue fails the test if the
     * condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private List<VipOrder> orders() {
        RecyclerView list = activity.findViewById(R.id.order_recycler_view);
        return ((CommonAdapter<VipOrder>) list.getAdapter()).getDatas();
    }

    private String price() {
        return ((TextView) activity.findViewById(R.id.pay_order_price)).getText().toString();
    }

    /**
     * The clock moves two seconds before every click, so consecutive clicks in a test are always
     * far enough apart for the guard.
     */
    private void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the fast-click guard
        view.performClick();
    }

    private View orderButton(int position, int id) {
        RecyclerView list = activity.findViewById(R.id.order_recycler_view);
        // Without an explicit measure and layout the list may have no bound view holders, and
        // findViewHolderForAdapterPosition would return null. The list is 1080 px wide exactly and
        // at most 800 px tall.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void listsBackendOrdersAndPaysThroughBillingWhichCancels() throws Exception {
        await(() -> !orders().isEmpty());
        List<VipOrder> orders = orders();
        // The backend's default data yields three orders. The first, a single order, starts
        // checked with a price of 18.
        assertEquals(3, orders.size());
        assertEquals("102", orders.get(0).getType());
        assertEquals("103", orders.get(1).getType());
        assertEquals("104", orders.get(2).getType());
        assertTrue(orders.get(0).isChecked());
        assertEquals("18", price());
        // minus on a batch order at zero: the single order stays chosen
        click(orderButton(2, R.id.decrease));
        assertTrue(orders.get(0).isChecked());

        // batch order: plus, plus, minus; the total follows the amount
        click(orderButton(2, R.id.increase));
        // One unit of the batch order gives 9.9, not 18 + 9.9. Choosing the batch order therefore
        // drops the single order from the total. Two units give 19.8, and a minus goes back to
        // 9.9.
        assertEquals("9.9", price());
        click(orderButton(2, R.id.increase));
        assertEquals("19.8", price());
        click(orderButton(2, R.id.decrease));
        assertEquals("9.9", price());

        CheckBox protocol = activity.findViewById(R.id.check_vip_protocol);
        assertFalse(protocol.isChecked());
        // The protocol box is still unchecked, so paying only shows the hint toast and the backend
        // receives no order.
        click(activity.findViewById(R.id.btn_pay_now));
        assertEquals(activity.getString(R.string.vip_protocol_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.orders.isEmpty());

        protocol.setChecked(true);
        click(activity.findViewById(R.id.btn_pay_now));
        // The pay_cancel toast marks the end of the billing flow. By then one unpaid order of 9.9
        // exists on the backend, and neither the VIP state nor the ad-free state has changed.
        await(() -> activity.getString(R.string.pay_cancel).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.orders.size());
        assertEquals("9.9", backend.orders.get(0).get("price").getAsString());
        assertEquals("unpaid", backend.orders.get(0).get("status").getAsString());
        assertFalse(VipStateHelper.isVip(activity));
        assertFalse(VipStateHelper.isAdFree(activity));
    }

    @Test
    public void refusedFreeTrialLeavesThePageAsItWas() throws Exception {
        await(() -> !orders().isEmpty());
        View trial = activity.findViewById(R.id.rl_get_free_trial);
        assertEquals(View.VISIBLE, trial.getVisibility());
        // The validity text is captured before the click so that it can be compared after the
        // refused trial.
        CharSequence validity = ((TextView) activity.findViewById(R.id.user_vip_time)).getText();
        click(trial);
        // The latest dialog is the loading dialog opened by the trial click. Waiting for it to
        // close means the trial request has finished.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        await(() -> !loading.isShowing());
        assertEquals(View.VISIBLE, trial.getVisibility());
        assertFalse(VipStateHelper.hasTryUse(activity));
        assertFalse(VipStateHelper.isInTrial(activity));
        assertEquals(validity.toString(), ((TextView) activity.findViewById(R.id.user_vip_time)).getText().toString());
    }

    @Test
    public void vipRightsDialogShowsTheThreeRights() {
        // A one-element array holds the callback's dialog, because a lambda can only capture
        // effectively final locals.
        Dialog[] clicked = new Dialog[1];
        VipRightsDialog.showVipRightsDialog(activity, "会员特权", "开通会员", "立即开通", d -> clicked[0] = d);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Idling lets the dialog's RecyclerView lay out its items before their widths are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rights = dialog.findViewById(R.id.vip_rights_recycler);
        assertEquals(3, rights.getAdapter().getItemCount());
        String[] names = {activity.getString(R.string.vip_unlimit_multi_open),
                activity.getString(R.string.vip_right_no_ad), activity.getString(R.string.vip_right_customer_service)};
        // All three cells must be laid out (non-zero width) and have the same width as the first
        // cell.
        int width = rights.findViewHolderForAdapterPosition(0).itemView.getWidth();
        assertTrue(width > 0);
        for (int i = 0; i < 3; i++) {
            View cell = rights.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(width, cell.getWidth());
            assertEquals(names[i], ((TextView) cell.findViewById(R.id.vip_rights_item_name)).getText().toString());
        }
        // the button: under the title and the content
        ((ViewGroup) rights.getParent().getParent()).getChildAt(2).performClick();
        // The callback receives the same Dialog instance, and the click also closes the dialog.
        assertEquals(dialog, clicked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void batchOrderJsonAndTotal() throws Exception {
        await(() -> !orders().isEmpty());
        // buildBatchOrderJson is private and takes no arguments. It returns the JSON string, or
        // null when nothing is chosen.
        Method build = VipPayActivity.class.getDeclaredMethod("buildBatchOrderJson");
        build.setAccessible(true);
        List<VipOrder> orders = orders();
        // the checked single order goes once
        assertEquals("[{\"id\":\"12\",\"num\":1}]", build.invoke(activity));
        // batch amounts go with their number and make the total; an unchecked single order does not go
        orders.get(0).setChecked(false);
        orders.get(2).setAmount(3);
        orders.get(2).setChecked(true);
        // Only the checked batch order goes out, with its amount as num.
        assertEquals("[{\"id\":\"14\",\"num\":3}]", build.invoke(activity));
        java.lang.reflect.Field total = VipPayActivity.class.getDeclaredField("totalPrice");
        total.setAccessible(true);
        // The call also sets totalPrice: 3 × 9.9 = 29.7, compared with a small tolerance because
        // of float rounding.
        assertEquals(29.7f, total.getFloat(activity), 0.001f);
        // nothing chosen: no order
        orders.get(2).setAmount(0);
        orders.get(2).setChecked(false);
        assertNull(build.invoke(activity));
    }

    @Test
    public void validityTextRules() throws Exception {
        // noon UTC: the same date in every usual time zone
        assertEquals("2023.11.15", VipPayActivity.formatDate("1700049600"));
        // Takes a vip type and a timestamp string in seconds.
        Method show = VipPayActivity.class.getDeclaredMethod("showValidityTime", int.class, String.class);
        show.setAccessible(true);
        TextView validity = activity.findViewById(R.id.user_vip_time);
        String head = activity.getString(R.string.validity_time);

        // An empty time shows "-". Type 1 shows "-" even with a time, and type 3 shows the
        // formatted date.
        show.invoke(activity, 3, "");
        assertEquals(head + "-", validity.getText().toString());
        show.invoke(activity, 1, "1700049600");
        assertEquals(head + "-", validity.getText().toString());
        show.invoke(activity, 3, "1700049600");
        assertEquals(head + "2023.11.15", validity.getText().toString());

        // expired: the due tail in red
        show.invoke(activity, 4, "1700049600");
        // The expired text is the head, the date, a space and has_due_time.
        String expired = head + "2023.11.15 " + activity.getString(R.string.has_due_time);
        assertEquals(expired, validity.getText().toString());
        Spanned spanned = (Spanned) validity.getText();
        ForegroundColorSpan[] red = spanned.getSpans(0, expired.length(), ForegroundColorSpan.class);
        assertEquals(1, red.length);
        assertEquals(0xFFFF0000, red[0].getForegroundColor());
        // There is exactly one span, in opaque red, and it starts three characters before the end
        // of the text.
        assertEquals(expired.length() - 3, spanned.getSpanStart(red[0]));

        // ad-free type: its own head, unless the trial is on
        show.invoke(activity, 5, "1700049600");
        assertEquals(activity.getString(R.string.no_ad_vip_end_time) + "2023.11.15", validity.getText().toString());
        // The trial end is stored in seconds, one hour ahead, so the trial counts as running and
        // type 5 falls back to the ordinary validity head.
        SpUtil.putLong(activity, "alipay", "trial_endTime", System.currentTimeMillis() / 1000 + 3600);
        show.invoke(activity, 5, "1700049600");
        assertEquals(head + "2023.11.15", validity.getText().toString());
    }
}
