/*
 * Runs the VIP purchase screen: it shows the user's login and VIP state, a horizontal list of
 * plans, the VIP rights, the payment methods and the protocol checkbox, then starts a payment and
 * handles its result. onCreate builds the views and the plan adapter, then loads plan prices from
 * a two-minute static cache or from AppConfig on a worker thread; parseOrderList fills the adapter
 * and applyPaySwitch picks which payment radios are shown. The plan adapter's click handlers and
 * buildBatchOrderJson keep the checked flags, amounts and totalPrice in step, and goPay reads them
 * to build a PayOrderInfo. PayManager reports the outcome through a callback that posts messages
 * to the main-thread handler, which updates VIP state, prefs and events and may call
 * requestVipStatus to query the server.
 */
package com.melsanor.dzang.ads.banner;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.NetworkInfoUtil;
import com.galtenor.kxqp.model.GlobalConfigBean;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ImageLoader;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.resource.BackgroundUtil;
import com.melsanor.dzang.AppConfig;
import com.melsanor.dzang.GameUtil;
import com.melsanor.dzang.R;
import com.melsanor.dzang.about.AppContextHolder;
import com.melsanor.dzang.about.BaseActivity;
import com.melsanor.dzang.about.DialogBuilder;
import com.melsanor.dzang.about.DisplayUtil;
import com.melsanor.dzang.about.EventTracker;
import com.melsanor.dzang.about.FeatureAccessCallbacks;
import com.melsanor.dzang.about.FreeTrialManager;
import com.melsanor.dzang.about.LoadingHelper;
import com.melsanor.dzang.about.LoginActivity;
import com.melsanor.dzang.about.PayFlags;
import com.melsanor.dzang.about.PayManager;
import com.melsanor.dzang.about.PayResultReporter;
import com.melsanor.dzang.about.ProtocolHintHelper;
import com.melsanor.dzang.about.RequestParamsBuilder;
import com.melsanor.dzang.about.SpUtil;
import com.melsanor.dzang.about.ToastUtil;
import com.melsanor.dzang.about.UserInfoActivity;
import com.melsanor.dzang.about.UserPrefs;
import com.melsanor.dzang.about.VipOrder;
import com.melsanor.dzang.about.VipStateHelper;
import com.melsanor.dzang.about.VipSyncManager;
import com.melsanor.dzang.common.WebViewActivity;
import com.melsanor.dzang.parallelad.CustomerServiceUtil;
import com.melsanor.dzang.parallelad.banner.CommonAdapter;
import com.melsanor.dzang.parallelad.banner.RecyclerViewHolder;
import com.melsanor.dzang.service.CustomerServiceConfig;
import com.melsanor.dzang.util.LogUtil;
import com.melsanor.dzang.util.enc.AES;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate; every helper, the handler and all network callbacks use it
     * as their Context.
     */
    private Context context;
    private ImageView avatarImage;
    private TextView userNameText;
    private TextView validityText;
    private RecyclerView orderRecyclerView;
    /**
     * Holds the plan list; its items' checked and amount fields are the only record of the user's
     * selection and are read by getCheckedOrder and buildBatchOrderJson.
     */
    private CommonAdapter<VipOrder> orderAdapter;
    private RecyclerView vipRightRecyclerView;
    private RadioButton aliRadio;
    private RadioButton wechatRadio;
    private SharedPreferences prefs;
    private ImageView customerServiceImage;
    private RelativeLayout freeTrialLayout;
    private CheckBox protocolCheckBox;
    private LoadingHelper loadingHelper;
    private TextView priceText;
    /**
     * Sum of amount times price over batch plans, reset and rebuilt by every buildBatchOrderJson
     * call; a non-zero value replaces the single plan price on screen and in the order.
     */
    private float totalPrice;
    /**
     * Set by parseOrderList when any batch plan exists, so non-batch cards keep their batch row as
     * INVISIBLE instead of GONE.
     */
    private boolean hasBatchOrder;
    /**
     * Static, so it survives reopening the screen; loadOrderPrices trusts the cached price string
     * only within two minutes of this time.
     */
    private static long lastFetchTime;

    /**
     * Icons for the rights list; initVipRights pairs index i with entry i of both string arrays,
     * so this length decides how many rights show.
     */
    private final int[] vipRightIcons = new int[]{
            R.drawable.uw2, R.drawable.gt0,
            R.drawable.cj4};


    /**
     * Bound to the main looper so payment results posted from PayManager callbacks touch views and
     * prefs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 carries a result map in obj, posted by onPayFinish when the callback
                // type is 1.
                case 1:
                    // Clears the in-progress flag first, so a later screen is not blocked whatever
                    // the outcome below.
                    PayFlags.PayInProgress.set(context, false);
                    AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    String memo = payResult.getMemo();
                    String outTradeNo = payResult.getOutTradeNo();
                    payResult.getResult();
                    payResult.getUserId();
                    payResult.getSeller();
                    payResult.getFileId();
                    LogUtil.log("PayMoreCountsActivity", "resultStatus = " + resultStatus + ", " + memo + ", " + outTradeNo);
                    int orderId = 0;
                    // The checked plan's id is only used as the event value; it stays 0 when there
                    // is no plan or the id is not numeric.
                    VipOrder vipOrder = getCheckedOrder();
                    if (vipOrder != null) {
                        String tempOrderId = vipOrder.getId();
                        if (tempOrderId != null) {
                            try {
                                orderId = Integer.parseInt(tempOrderId);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                    LogUtil.log("PayMoreCountsActivity", "handleMessage: orderId=" + orderId);
                    // Per the comments in this branch, "9000" is the success status and "6001"
                    // below is the cancel status; any other value is counted as a failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        PayResultReporter.report(context, 19);
                        /*计算vip状态*/
                        VipSyncManager.getInstance().syncVipState(context);
                        /*支付成功*/
                        EventTracker.getInstance().builder()
                                .setCategory(132)
                                .setAction(7)
                                .setValue(orderId)
                                .buildEvent()
                                .report(context);
                        // Both memo and trade number must be non-empty before the success toast
                        // and the local VIP records are written; otherwise only the server sync
                        // and event above run.
                        if (!TextUtils.isEmpty(memo) && !TextUtils.isEmpty(outTradeNo)) {
                            ToastUtil.show(context, R.string.pay_over_success);
                            recordPayBehavior();
                            // A per-user key (user id plus HASEXPIRATION) is reset to 0 after a
                            // successful purchase.
                            prefs.edit().putInt((UserPrefs.getInstance().getUserId(context) + "HASEXPIRATION"), 0).apply();
                            SpUtil.putBoolean(context, "alipay", "first_pop_dialog", true);
                            // For a user who paid without logging in, the success and its time are
                            // stored so checkVipStatus can query the server through the diff-login
                            // URL.
                            if (!UserPrefs.getInstance().isLogin(context)) {
                                SpUtil.putBoolean(context, "pay_pre_use_file", "user_pay_success", true);
                                SpUtil.putLong(context, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                                checkVipStatus();
                            }
                        }
                    } else {
                        PayResultReporter.report(context, 20);
                        int tipRes;
                        if (TextUtils.equals(resultStatus, "6001")) {
                            /*支付取消*/
                            EventTracker.getInstance().builder()
                                    .setCategory(132)
                                    .setAction(8)
                                    .setValue(orderId)
                                    .buildEvent()
                                    .report(context);
                            tipRes = R.string.pay_cancel;
                        } else {
                            /*支付失败*/
                            EventTracker.getInstance().builder()
                                    .setCategory(132)
                                    .setAction(9)
                                    .setValue(orderId)
                                    .buildEvent()
                                    .report(context);
                            tipRes = R.string.pay_over_exception1;
                        }
                        // tipRes is always a resource id set in one of the two branches, so this
                        // check passes whenever a branch ran.
                        if (tipRes > 0) {
                            ToastUtil.show(context, tipRes);
                        }
                    }
                    break;
                // Message 3 carries the outcome in arg1 (0 success, 1 cancel, 2 failed) and the
                // pay type in arg2, posted by onPayFinish for types 2, 5 and 6.
                case 3:
                    PayFlags.PayInProgress.set(context, false);
                    // Clearing PayManager.paying here stops onResume from running checkVipStatus a
                    // second time for this payment.
                    PayManager.paying = false;
                    int msgResult = msg.arg1;
                    int type = msg.arg2;
                    Log.d("PayMoreCountsActivity", "handleMessage: type=" + type);
                    String tip = "";
                    if (msgResult == 0) { // success
                        SpUtil.putBoolean(context, "alipay", "first_pop_dialog", true);
                        /*支付成功*/
                        tip = context.getString(R.string.pay_over_success);
                        recordPayBehavior();

                        VipSyncManager.getInstance().syncVipState(context);

                        // Type 6 reuses actions 7, 8 and 9 of the type 1 path; other types report
                        // 11, 12 and 13.
                        if (type == 6) {
                            EventTracker.getInstance().builder()
                                    .setCategory(132)
                                    .setAction(7)
                                    .buildEvent().report(context);
                        } else {
                            EventTracker.getInstance().builder()
                                    .setCategory(132)
                                    .setAction(11)
                                    .buildEvent().report(context);
                        }

                        prefs.edit().putInt((UserPrefs.getInstance().getUserId(context) + "HASEXPIRATION"), 0).apply();
                        if (!UserPrefs.getInstance().isLogin(context)) {
                            SpUtil.putBoolean(context, "pay_pre_use_file", "user_pay_success", true);
                            SpUtil.putLong(context, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                            checkVipStatus();
                        }
                    } else if (msgResult == 1) { // cancel
                        /*支付取消*/
                        tip = context.getString(R.string.pay_cancel);
                        if (type == 6) {
                            EventTracker.getInstance().builder()
                                    .setCategory(132)
                                    .setAction(8)
                                    .buildEvent().report(context);
                        } else {
                            EventTracker.getInstance().builder()
                                    .setCategory(132)
                                    .setAction(12)
                                    .buildEvent().report(context);
                        }
                    } else if (msgResult == 2) { // failed
                        /*支付失败*/
                        tip = context.getString(R.string.pay_over_exception1);
                        if (type == 6) {
                            EventTracker.getInstance().builder()
                                    .setCategory(132)
                                    .setAction(9)
                                    .buildEvent().report(context);
                        } else {
                            EventTracker.getInstance().builder()
                                    .setCategory(132)
                                    .setAction(13)
                                    .buildEvent().report(context);
                        }
                    }
                    // tip stays empty when arg1 is none of 0, 1 or 2, so no toast is shown then.
                    if (!TextUtils.isEmpty(tip)) {
                        ToastUtil.show(context, tip);
                    }
                    break;
                // Message 4 is posted by requestVipStatus when a diff-login query finds VIP for a
                // user who has not logged in; it opens the game with a payPreToLogin flag and
                // closes this screen.
                case 4:
                    Map<String, Object> params = new HashMap<>();
                    params.put("payPreToLogin", true);
                    GameUtil.openWithParams(VipPayActivity.this, params);
                    finish();
                    break;
            }
        }
    };


    /**
     * Set from the check_order intent extra; when not -1, parseOrderList pre-checks the plan whose
     * order code equals this number instead of the first plan.
     */
    private int checkOrderId = -1;

    /**
     * Marks that the user has paid and stores a local VIP type from the checked plan: type "102"
     * gives 3, "103" gives 5, "104" gives 6 and any other type gives 0, then refreshes the header.
     */
    private void recordPayBehavior() {
        VipOrder checkedOrder = getCheckedOrder();
        SpUtil.putBoolean(context, "USERINFO", "has_pay_behavior", true);
        int vipType = 0;
        if (checkedOrder != null) {
            String orderType = checkedOrder.getType();
            LogUtil.log("PayMoreCountsActivity", "orderType = " + orderType);
            // Example: a checked plan of type "103" stores VIP type 5, which showValidityTime
            // later treats as the no-ad VIP.
            if (TextUtils.equals(orderType, "102")) {
                vipType = 3;
            } else if (TextUtils.equals(orderType, "103")) {
                vipType = 5;
            } else if (TextUtils.equals(orderType, "104")) {
                vipType = 6;
            }
            VipStateHelper.setVipType(context, vipType);
            refreshUserInfo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.ia7);
        // The same "USERINFO" prefs hold the HASEXPIRATION keys and are passed to
        // RequestParamsBuilder for the status request.
        prefs = getSharedPreferences("USERINFO", MODE_PRIVATE);
        loadingHelper = LoadingHelper.getInstance();
        loadingHelper.init(context);
        // The extra is parsed with Integer.parseInt, so it is expected to hold digits only.
        String checkOrder = getIntent().getStringExtra("check_order");
        if (!TextUtils.isEmpty(checkOrder)) {
            checkOrderId = Integer.parseInt(checkOrder);
        }
        // initViews must run before initOrderList because loading and parsing the plans set the
        // payment radios and the price text.
        initViews();
        initOrderList();
        VipSyncManager.refreshInfo(context);
        long updateTime = SpUtil.getLong(context, "customer_service_info", "customer_service_update_time", 0L);
        long now = System.currentTimeMillis();
        Log.d("PayMoreCountsActivity", "run: updateTime=" + updateTime + ", now=" + now);
        // Stored update time is compared with now; when it lies in the past, customer service info
        // is refreshed on a worker thread.
        if (now > updateTime) {
            ThreadUtil.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    AppConfig instance = AppConfig.getInstance();
                    instance.init(context);
                    instance.updateCustomerServiceInfo();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.getInstance().builder()
                .setPage(88000)
                .setAction(4)
                .buildPageEvent().report(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUserInfo();
        // The free trial entry is hidden once a trial was taken or the user is already VIP.
        boolean hasTryUse = TrialStateManager.getInstance().hasTryUse(context);
        LogUtil.log("PayMoreCountsActivity", "onResume: " + hasTryUse);
        freeTrialLayout.setVisibility((hasTryUse) || VipStateHelper.isVip(context) ? View.GONE : View.VISIBLE);
        // This flag together with PayManager.paying means a payment was started and the user has
        // come back; the status is checked once and paying is cleared so it does not repeat.
        boolean payAction = SpUtil.getBoolean(context, "alipay", "pay_aciton_with_no_login", false);
        Log.d("PayMoreCountsActivity", "onResume: payAction=" + payAction);
        if (payAction && PayManager.paying) {
            checkVipStatus();
            PayManager.paying = false;
        }
        // The customer service icon shows when either the remote config or the user's VIP state
        // allows contact.
        customerServiceImage.setVisibility(CustomerServiceConfig.isEnabled(context) || VipStateHelper.canContactService(context) ? View.VISIBLE : View.GONE);
    }

    private void initViews() {
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.btn_pay_now).setOnClickListener(this);
        orderRecyclerView = findViewById(R.id.order_recycler_view);
        // Plans scroll horizontally; rights below are a vertical list.
        orderRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        vipRightRecyclerView = findViewById(R.id.vip_right_recycler);
        vipRightRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        priceText = findViewById(R.id.pay_order_price);
        findViewById(R.id.user_info_layout).setOnClickListener(this);
        userNameText = findViewById(R.id.user_name);
        validityText = findViewById(R.id.user_vip_time);
        avatarImage = findViewById(R.id.user_avatar);
        userNameText.setText(NetworkInfoUtil.getDefaultUserName(context));
        // Placeholder validity text until refreshUserInfo fills in the real date.
        validityText.setText(getString(R.string.validity_time).concat("-"));
        aliRadio = findViewById(R.id.check_pay_type_ali);
        wechatRadio = findViewById(R.id.check_pay_type_wechat);
        // Both payment radios start hidden; applyPaySwitch shows only the ones the plan data
        // enables.
        aliRadio.setVisibility(View.GONE);
        wechatRadio.setVisibility(View.GONE);
        customerServiceImage = findViewById(R.id.contact_customer_service);
        customerServiceImage.setOnClickListener(this);
        aliRadio.setOnClickListener(this);
        wechatRadio.setOnClickListener(this);
        freeTrialLayout = findViewById(R.id.rl_get_free_trial);
        freeTrialLayout.setOnClickListener(this);
        TextView protocolText = findViewById(R.id.vip_user_protocol);
        String fullText = getString(R.string.vip_user_protocol);
        SpannableString spannableString = new SpannableString(fullText);
        String key = getString(R.string.user_protocol);
        // Only the user_protocol substring inside the full protocol text is made clickable; if
        // that substring is missing the text stays plain.
        int start = fullText.indexOf(key);
        if (start != -1) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("click_url", CommonData.URL_MEMBERSHIP_MAJIA);
                    // NEW_TASK is added because context is used as the launching context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    // Makes the tap highlight transparent so the link gets no colored box after it
                    // is pressed.
                    if (widget instanceof TextView) {
                        ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Draws the link in the gray color without changing other paint settings, so
                    // it has no underline color override.
                    ds.setColor(context.getResources().getColor(R.color.color_666666));
                }
            }, start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        protocolText.setText(spannableString);
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolCheckBox = findViewById(R.id.check_vip_protocol);
        GlobalConfigBean bean = AppContextHolder.getGlobalConfig(AppContextHolder.getContext());
        boolean hasPayBehavior = SpUtil.getBoolean(context, "USERINFO", "has_pay_behavior", false);
        // The checkbox is pre-checked when the user paid before, or when the network is up and the
        // global config's protocol status equals 1; in that case it is also hidden, so goPay's
        // protocol check always passes.
        boolean isServerProtocolChecked = hasPayBehavior || (NetworkInfoUtil.isNetworkAvailable(this) && bean != null && bean.getData() != null && bean.getData().getProtocolCheckedStatus() == 1);
        LogUtil.log("PayMoreCountsActivity", "initProtocolView: " + isServerProtocolChecked);
        protocolCheckBox.setChecked(isServerProtocolChecked);
        protocolCheckBox.setVisibility(isServerProtocolChecked ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills the header for a logged-in user (avatar file, nickname or masked phone, stored
     * validity) and then asks the server for fresh status; for a guest it shows the login prompt
     * and any trial end time.
     */
    private void refreshUserInfo() {
        boolean isLogin = UserPrefs.getInstance().isLogin(context);
        String userId = UserPrefs.getInstance().getUserId(context);
        if (isLogin) {
            // The avatar file is named "usericon" plus the user id inside AvatarUtil's icon
            // directory, decoded to at most 400 by 400.
            Bitmap userIcon = AvatarUtil.decodeBitmap(AvatarUtil.getIconDir(context) + File.separator + "usericon" + userId, 400, 400);
            if (userIcon != null) {
                Log.d("PayMoreCountsActivity", "头像已存在，直接设置");
                avatarImage.setImageBitmap(AvatarUtil.scaleBitmap(userIcon, 400, 400, 0, 0));
            } else {
                avatarImage.setImageResource(R.drawable.mf0);
            }
            if (!TextUtils.isEmpty(UserPrefs.getInstance().getString(prefs, CommonData.USER_NICKNAME))) {
                userNameText.setText(UserPrefs.getInstance().getString(prefs, CommonData.USER_NICKNAME));
            } else {
                String userPhone = UserPrefs.getInstance().getString(prefs, CommonData.USER_PHONENUMBER);
                if (!TextUtils.isEmpty(userPhone)) {
                    // Masks the phone by keeping the first three characters and everything from
                    // index 7; an 11-digit number keeps 3 + 4 visible digits with "****" between.
                    String usernameDisplay = userPhone.substring(0, 3) + "****"
                            + userPhone.substring(7);
                    userNameText.setText(usernameDisplay);
                } else {
                    userNameText.setText(R.string.has_login);
                }
            }
            String vipValidityTime = SpUtil.getString(context, "alipay", "vip_validity_time", "");
            int vipType = VipStateHelper.getVipType(context);

            showValidityTime(vipType, vipValidityTime);
            // The header first shows cached validity, then refreshVipState overwrites it if the
            // server answers with flag 1.
            refreshVipState();
        } else {
            avatarImage.setImageResource(R.drawable.lg0);
            userNameText.setText(R.string.user_unlogin);
            validityText.setText(R.string.unlogin_suggestion);
            showTrialEndTime();
        }
    }

    private void showTrialEndTime() {
        // Only while PayDataHelper reports an active trial; the stored end time is in seconds and
        // formatDate adds the milliseconds.
        if (PayDataHelper.isInTrial(context)) {
            String endTimeText = String.valueOf(SpUtil.getLong(context, "alipay", "trial_endTime", 0L));
            String endTime = formatDate(endTimeText);
            validityText.setText(getString(R.string.try_use_endtime_title).concat(endTime));
        }
    }

    private void initOrderList() {
        List<VipOrder> dataList = new ArrayList<>();
        // Adapter for plan cards; three listeners per holder implement the selection rules:
        // tapping a single plan selects only it, while batch plans are picked through their plus
        // and minus buttons.
        orderAdapter = new CommonAdapter<VipOrder>(context, R.layout.cu6, dataList) {
            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
                final RecyclerViewHolder holder = super.onCreateViewHolder(parent, viewType);
                Log.d("PayMoreCountsActivity", "onCreateViewHolder: " + holder.getAdapterPosition() + ", " + getDatas().size());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position is read at click time from the holder, since the holder is
                        // reused and bound to different items.
                        int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        List<VipOrder> datas = getDatas();
                        VipOrder order = datas.get(position);
                        // Tapping the body of a batch card does nothing; its amount is changed
                        // only with the buttons.
                        if (order.isBatch()) {
                            return;
                        }
                        // Selecting a single plan clears every check and every amount, so batch
                        // plans are dropped and totalPrice falls back to 0.
                        for (VipOrder dataBean : datas) {
                            dataBean.setChecked(false);
                            dataBean.setAmount(0);
                        }
                        Log.d("PayMoreCountsActivity", "onClick: position=" + position);
                        order.setChecked(true);
                        notifyDataSetChanged();
                        refreshTotalPrice();
                    }
                });
                holder.getView(R.id.decrease).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        List<VipOrder> datas = getDatas();
                        VipOrder dataBean = datas.get(position);
                        int count = dataBean.getAmount();
                        // Nothing to decrease at 0, so the amount never goes negative.
                        if (count == 0) {
                            return;
                        }
                        // Any plan with no amount, such as a single plan checked earlier, is
                        // unchecked, so batch amounts and a single plan are never selected
                        // together.
                        for (VipOrder order : datas) {
                            if (order.getAmount() == 0) {
                                order.setChecked(false);
                            }
                        }
                        dataBean.setAmount(count - 1);
                        // A batch plan counts as checked only while its amount is above 0; going
                        // from 1 to 0 unchecks it.
                        dataBean.setChecked(dataBean.getAmount() > 0);
                        notifyDataSetChanged();
                        refreshTotalPrice();
                    }
                });
                holder.getView(R.id.increase).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        List<VipOrder> datas = getDatas();
                        // Same clearing as in decrease: single plans with amount 0 lose their
                        // check when a batch amount is added.
                        for (VipOrder order : datas) {
                            if (order.getAmount() == 0) {
                                order.setChecked(false);
                            }
                        }
                        VipOrder dataBean = datas.get(position);
                        dataBean.setAmount(dataBean.getAmount() + 1);
                        dataBean.setChecked(dataBean.getAmount() > 0);
                        notifyDataSetChanged();
                        refreshTotalPrice();
                    }
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerViewHolder holder, int position) {
                VipOrder order = mDatas.get(position);
                Log.d("PayMoreCountsActivity", "convert: " + holder.getAdapterPosition() + ", " + getDatas().size());
                if (!getDatas().isEmpty()) {
                    // Card width is the screen width minus 48dp, divided by 3.2 so about three
                    // cards fit and part of a fourth shows; for example 1080 px with 48dp at 144
                    // px gives (1080 - 144) / 3.2 = 292 px.
                    holder.itemView.getLayoutParams().width = (int) ((DisplayUtil.getScreenWidth(mContext) - DisplayUtil.dip2px(mContext, 48f)) / 3.2);
                }


                TextView productTitle = holder.getView(R.id.order_title);
                TextView price = holder.getView(R.id.order_price_yuan);
                TextView discountPrice = holder.getView(R.id.order_price);
                TextView productDesc = holder.getView(R.id.order_item_desc);
                productTitle.setText(order.getTitle());
                discountPrice.setText(order.getPrice());
                productDesc.setText(order.getDescription());
                ((TextView) holder.getView(R.id.order_amount)).setText(String.valueOf(order.getAmount()));
                LinearLayout batchLayout = holder.getView(R.id.auto_order_batch_layout);
                // Batch cards show the amount row; when any batch plan exists, other cards keep an
                // invisible row of the same size, otherwise the row is removed.
                batchLayout.setVisibility(order.isBatch() ? View.VISIBLE : hasBatchOrder ? View.INVISIBLE : View.GONE);

                boolean checked = order.isChecked();
                holder.itemView.setSelected(checked);
                productDesc.setSelected(checked);
                // Checked cards show both prices in green and the item views in their selected
                // state; unchecked cards use the dark gray.
                if (checked) {
                    price.setTextColor(getResources().getColor(R.color.color_08c363));
                    discountPrice.setTextColor(getResources().getColor(R.color.color_08c363));
                } else {
                    price.setTextColor(getResources().getColor(R.color.color_333333));
                    discountPrice.setTextColor(getResources().getColor(R.color.color_333333));
                }
            }
        };
        orderRecyclerView.setAdapter(orderAdapter);
        loadOrderPrices();
        initVipRights();
    }

    /**
     * Queries the server only when a guest has a stored pay success or the pay-without-login flag
     * is set; passing true makes requestVipStatus use the diff-login URL for a guest.
     */
    private void checkVipStatus() {
        Log.d("PayMoreCountsActivity", "pullVipStatusFromServer: ");
        boolean hasLogin = UserPrefs.getInstance().isLogin(context);
        Boolean paySuccess = SpUtil.getBoolean(context, "pay_pre_use_file", "user_pay_success", false);
        boolean payAciton = SpUtil.getBoolean(context, "alipay", "pay_aciton_with_no_login", false);
        // Example: a guest with user_pay_success true triggers the request even when the pay
        // action flag is false.
        boolean requestStatus = (!hasLogin && paySuccess) || payAciton;
        Log.d("PayMoreCountsActivity", "pullVipStatusFromServer: " + paySuccess + ", " + hasLogin + ", " + paySuccess + ", " + payAciton);
        if (requestStatus) {
            requestVipStatus(true);
            PayFlags.PayInProgress.set(context.getApplicationContext(), false);
        }
    }


    /**
     * Plain status refresh for a logged-in user, used after refreshUserInfo draws the cached
     * header.
     */
    public void refreshVipState() {
        requestVipStatus(false);
    }

    /**
     * Posts the AES-encrypted request params to one of two URLs and applies the JSON answer (flag,
     * vip, endtime, current) to prefs and the header; nothing is sent when the params are empty.
     */
    public void requestVipStatus(boolean isLoginSuccess) {
        String requestParams = RequestParamsBuilder.getInstance().build(prefs, context);
        if (TextUtils.isEmpty(requestParams)) {
            ToastUtil.showRes(context, R.string.server_exception);
            return;
        }
        Log.d("PayMoreCountsActivity", "requestParams = " + requestParams);
        String authStr = AES.encrypt(requestParams);
        String url = CommonData.switchDeviceUrl;
        boolean isDiffLogin = false;
        boolean hasLogin = UserPrefs.getInstance().isLogin(context);
        Boolean paySuccess = SpUtil.getBoolean(context, "pay_pre_use_file", "user_pay_success", false);
        boolean needPayLog = false;
        if (!hasLogin && (paySuccess)) {
            needPayLog = true;
        }
        // The diff-login URL is used when a guest has a stored pay success, or when the caller
        // passed true and the user is not logged in; otherwise the device URL is used.
        if ((isLoginSuccess && !hasLogin) || needPayLog) {
            url = CommonData.diffloginUidUrl;
            isDiffLogin = true;
        }
        LogUtil.log("PayMoreCountsActivity", "toServer: url = " + url + ", " + isDiffLogin);
        // Copies into final locals so the anonymous callback can read them.
        final boolean isDiffLoginNew = isDiffLogin;
        final boolean isLogIn = isLoginSuccess;
        OkNetUtil.getInstance().post(url, authStr, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String json) {
                Log.d("PayMoreCountsActivity", "toServer onSuccess " + json);
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int flag = jsonObject.optInt("flag");
                    int vipType = jsonObject.optInt("vip");
                    Log.d("PayMoreCountsActivity", "flag = " + flag + "v_p = " + vipType);
                    String endTime = jsonObject.optString("endtime");
                    String current = jsonObject.optString("current");

                    // On the diff-login path, a VIP type above 1 other than 4 is stored as paid
                    // VIP and the method returns before the flag check; message 4 is posted only
                    // when the caller passed true, and removeMessages first keeps at most one
                    // queued.
                    if (isDiffLoginNew) {
                        if (vipType != 4 && vipType > 1) {
                            SpUtil.putLong(context, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                            SpUtil.putBoolean(context, "pay_pre_use_file", "user_pay_success", true);
                            VipStateHelper.setVipType(context, vipType);
                            UserPrefs.getInstance().setVipFlag(context, true);
                            if (isLogIn) {
                                handler.removeMessages(4);
                                handler.sendEmptyMessage(4);
                            }
                            return;
                        }
                    }

                    // Only a flag of 1 updates the stored VIP type and validity; other flags leave
                    // state unchanged.
                    if (flag == 1) {
                        UserPrefs.getInstance().putInt(prefs, "USER_V001", vipType);
                        SpUtil.putString(context, "alipay", "vip_validity_time", endTime);
                        Log.d("PayMoreCountsActivity", "无其他设备登录该账号");
                        showValidityTime(vipType, endTime);
                        // Types up to 1 and type 4 are not treated as active VIP here; the header
                        // shows trial end time if a trial is running.
                        if (vipType <= 1 || vipType == 4) {
                            showTrialEndTime();
                        } else {
                            UserPrefs.getInstance().setVipType(context, vipType);
                            UserPrefs.getInstance().setVipFlag(context, true);
                            try {
                                // endtime and current are second counts; their gap in days decides
                                // whether the expiration key is reset. Example: 345600 seconds /
                                // 86400 = 4.0 days, which is above 3, so it is set to 0; a
                                // non-numeric value is caught below and changes nothing.
                                int diffTime = Math.abs(Integer.parseInt(endTime) - Integer.parseInt(current));
                                double result = (diffTime * 1.0) / (60 * 60 * 24);
                                boolean diffResult = result > 3.0;
                                Log.d("PayMoreCountsActivity", "diffTime = " + diffTime + ", result = " + result + ", diffResult = " + diffResult);
                                if (diffResult) {
                                    prefs.edit().putInt((UserPrefs.getInstance().getUserId(context) + "HASEXPIRATION"), 0).apply();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("PayMoreCountsActivity", "json exception");
                }
            }

            @Override
            public void onFailed(String msg) {
                Log.d("PayMoreCountsActivity", "failed = " + msg);
            }
        });
    }

    /**
     * Picks the header text from the VIP type: type 4 shows the date plus the due text, types
     * above 1 show the date, and anything else or an empty date shows the placeholder.
     */
    private void showValidityTime(int vipType, String validityTimeStr) {
        if (TextUtils.isEmpty(validityTimeStr)) {
            validityText.setText(context.getString(R.string.validity_time).concat("-"));
        } else {
            String head = context.getString(R.string.validity_time);
            if (vipType == 4) {
                String due = getString(R.string.has_due_time);
                String expiredText = head.concat(formatDate(validityTimeStr)).concat(" ").concat(due);
                //有效期已到期字体设为红色
                SpannableString ss = new SpannableString(expiredText);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
                // The last three characters of the combined string are drawn red, so the colored
                // part assumes the due text ends the string and fills those three characters.
                ss.setSpan(span, expiredText.length() - 3, expiredText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                validityText.setText(ss);

            } else if (vipType > 1) {
                if (!TextUtils.isEmpty(validityTimeStr)) {
                    String endTime;
                    // Type 5 outside a trial uses the no-ad end time heading instead of the
                    // generic validity heading.
                    if (vipType == 5 && !PayDataHelper.isInTrial(context)) {
                        head = getString(R.string.no_ad_vip_end_time);
                    }
                    endTime = formatDate(validityTimeStr);
                    validityText.setText(head.concat(endTime));
                }
            } else {
                validityText.setText(context.getString(R.string.validity_time).concat("-"));
            }
        }
    }


    /**
     * Takes a seconds timestamp as a string and appends "000" to make milliseconds, e.g.
     * "1700000000" becomes 1700000000000; a non-numeric string makes Long.parseLong throw.
     */
    public static String formatDate(String string) {
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(Long.parseLong(string + "000")));
    }

    private void initVipRights() {
        String[] vipRightArray = getResources().getStringArray(R.array.item_vip_right);
        String[] vipRightDes = getResources().getStringArray(R.array.vip_right_description);
        List<VipRightItem> vipRightItems = new ArrayList<>();
        // Relies on both string arrays having at least as many entries as vipRightIcons.
        for (int i = 0; i < vipRightIcons.length; i++) {
            VipRightItem vipRightItem = new VipRightItem(vipRightIcons[i], vipRightArray[i], vipRightDes[i]);
            vipRightItems.add(vipRightItem);
        }
        CommonAdapter<VipRightItem> vipRightAdapter = new CommonAdapter<VipRightItem>(context, R.layout.dv6, vipRightItems) {
            @Override
            public void onBindViewHolder(RecyclerViewHolder holder, int position) {
                VipRightItem vipRightItem = mDatas.get(position);
                ImageView imageView = holder.getView(R.id.vip_right_img);
                TextView title = holder.getView(R.id.vip_rights_title);
                TextView desc = holder.getView(R.id.vip_rights_description);
                imageView.setImageResource(vipRightItem.iconRes);
                title.setText(vipRightItem.title);
                desc.setText(vipRightItem.description);
            }
        };
        vipRightRecyclerView.setAdapter(vipRightAdapter);
        vipRightRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                // Every row after the first is pushed down 1 px, leaving a thin gap that acts as a
                // divider.
                if (childAdapterPosition > 0) {
                    outRect.top = 1;
                }
            }
        });
    }

    /**
     * Fills the plan list either from the cached price string or from a fresh request, and does
     * nothing but toast when the network is down.
     */
    private void loadOrderPrices() {
        if (!NetworkInfoUtil.isNetworkAvailable(this)) {
            ToastUtil.showRes(context, R.string.umcsdk_network_error);
            return;
        }
        String vipPrice = PayDataHelper.getCachedVipPrice(this);
        Log.d("PayMoreCountsActivity", "vipPrice = " + vipPrice);
        // Within two minutes of the last fetch, with a cached value that is neither empty nor
        // "[]", the cache is shown at once and a background refresh still runs; its result is not
        // parsed on this screen.
        if (Math.abs(System.currentTimeMillis() - lastFetchTime) <= 1000 * 60 * 2 && !TextUtils.isEmpty(vipPrice) && !vipPrice.equalsIgnoreCase("[]")) {
            parseOrderList(vipPrice);
            ThreadUtil.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    AppConfig.getInstance().requestVipPrice(1);
                }
            });
        } else {
            // Otherwise the loading dialog blocks the screen until the worker thread returns and
            // the UI thread dismisses it on both the success and failure paths.
            loadingHelper.show(R.string.new_share_loading);
            ThreadUtil.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    String result = AppConfig.getInstance().requestVipPrice(1);
                    Log.d("PayMoreCountsActivity", "result = " + result);
                    // An empty result or this fixed reply counts as a server error; only a real
                    // reply updates lastFetchTime, so a failed load is retried in full next time.
                    if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("YWc=")) {
                        lastFetchTime = System.currentTimeMillis();
                        // The reply is decrypted with CommonData.AESKey before parsing, unlike the
                        // cached string, which is parsed as stored.
                        String data = PayDataHelper.decrypt(result, CommonData.AESKey, "utf-8");
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingHelper.dismiss();
                                parseOrderList(data);
                            }
                        });
                    } else {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingHelper.dismiss();
                                ToastUtil.showRes(context, R.string.server_exception);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The payment switches are applied before the null check, so the radios are set up even when
     * no plans can be parsed.
     */
    private void parseOrderList(String result) {
        List<VipOrder> orderList = PayDataHelper.parseOrders(result);
        applyPaySwitch(result);
        if (orderList == null) {
            ToastUtil.showRes(context, R.string.server_exception);
            return;
        }
        List<VipOrder> list = new ArrayList<>();
        for (int i = 0; i < orderList.size(); i++) {
            VipOrder order = orderList.get(i);
            // Plans of type "100" and "101" are never shown.
            if (!TextUtils.equals(order.getType(), "101") && !TextUtils.equals(order.getType(), "100")) {
                if (checkOrderId != -1) {
                    order.setChecked(TextUtils.equals(order.getOrderCode(), String.valueOf(checkOrderId)));
                } else {
                    // With no requested plan, only the first kept plan is checked, because list is
                    // empty only for it.
                    order.setChecked(list.isEmpty());
                }
                // A batch plan that starts checked gets amount 1 so totalPrice and the batch JSON
                // include it.
                if (order.isChecked() && order.isBatch()) {
                    order.setAmount(1);
                }
                list.add(order);
                if (order.isBatch()) {
                    hasBatchOrder = true;
                }
            }
        }
        // An empty list leaves the adapter untouched; the price text is only refreshed when there
        // is at least one plan.
        if (!list.isEmpty()) {
            orderAdapter.upDateData(list);
            refreshTotalPrice();
        }
    }

    /**
     * Reads the "paySwitch" array from the plan JSON and sets which payment radios show and which
     * pay ids goPay uses; ids 1 and 6 map to the ali radio, ids 2 and 5 to the wechat radio.
     */
    private void applyPaySwitch(String orderInfo) {
        Log.d("PayMoreCountsActivity", "initJdData: orderInfo=" + orderInfo);
        // Both ids are reset first, so ids from a previous load never leak into this one.
        PayTypeState.aliPayId = -1;
        PayTypeState.wechatPayId = -1;
        if (!TextUtils.isEmpty(orderInfo) && !orderInfo.equalsIgnoreCase("[]")) {
            try {
                JSONObject jsonObject = new JSONObject(orderInfo);
                JSONArray payArray = jsonObject.optJSONArray("paySwitch");
                if (payArray != null) {
                    boolean hasChecked = false;
                    for (int i = 0; i < payArray.length(); i++) {
                        JSONObject payObj = payArray.getJSONObject(i);
                        int type = payObj.optInt("id");
                        int status = payObj.optInt("status");
                        payObj.optString("tip");
                        boolean thirdPartSupported = false;
                        if (type == 1 || type == 6) {
                            if (status == 1) {
                                // hasChecked makes the first enabled method in array order the
                                // default choice, whichever radio it is.
                                if (!hasChecked) {
                                    hasChecked = true;
                                    aliRadio.setChecked(true);
                                }
                                aliRadio.setVisibility(View.VISIBLE);
                            }
                            // Only the first enabled id of each group is kept, e.g. entries 6 then
                            // 1 both enabled store 6.
                            if (status == 1 && PayTypeState.aliPayId == -1) {
                                PayTypeState.aliPayId = type;
                            }
                        } else if (type == 5 || type == 2) {
                            if (status == 1) {
                                // The wechat radio is shown only when PayHandleUtil reports that
                                // payment as supported on the device, while the id below is still
                                // stored from the status alone.
                                thirdPartSupported = PayHandleUtil.checkWeChatPayStatus(context);
                                if (thirdPartSupported) {
                                    if (!hasChecked) {
                                        hasChecked = true;
                                        wechatRadio.setChecked(true);
                                    }
                                    wechatRadio.setVisibility(View.VISIBLE);
                                }
                            }
                            if (status == 1 && PayTypeState.wechatPayId == -1) {
                                PayTypeState.wechatPayId = type;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When no method is enabled or the JSON cannot be read, the ali radio is shown and checked
        // with id 1, so there is always a method to pay with.
        if (PayTypeState.aliPayId == -1 && PayTypeState.wechatPayId == -1) {
            aliRadio.setChecked(true);
            aliRadio.setVisibility(View.VISIBLE);
            PayTypeState.aliPayId = 1;
        }
    }

    /**
     * Rebuilds totalPrice and shows it to two decimals when non-zero, else the checked plan's own
     * price; example: a batch plan priced "9.9" with amount 3 gives 29.7.
     */
    private void refreshTotalPrice() {
        buildBatchOrderJson();
        VipOrder checkedOrder = getCheckedOrder();
        String price = checkedOrder.getPrice();
        if (totalPrice != 0) {
            price = new DecimalFormat("#.##").format(totalPrice);
        }
        priceText.setText(price);
    }

    private static class VipRightItem {
        int iconRes;
        String title;
        String description;

        public VipRightItem(int iconRes, String title, String description) {
            this.iconRes = iconRes;
            this.title = title;
            this.description = description;
        }
    }


    /**
     * Returns the first checked plan; if none is checked it returns the last plan in the list, and
     * null only when the adapter is missing or empty.
     */
    private VipOrder getCheckedOrder() {
        VipOrder vipOrderBean = null;
        if (orderAdapter != null) {
            List<VipOrder> dataList = orderAdapter.getDatas();
            for (int i = 0; i < dataList.size(); i++) {
                vipOrderBean = dataList.get(i);
                if (vipOrderBean.isChecked()) {
                    break;
                }
            }
        }
        return vipOrderBean;
    }

    @Override
    public void onClick(View v) {
        // Clicks within 1000 ms of the previous one are ignored, which keeps a double tap from
        // starting two payments.
        if (GameUtil.isFastClick(1000)) {
            return;
        }
        int id = v.getId();
        boolean isLogin = UserPrefs.getInstance().isLogin(context);
        if (id == R.id.ib_back) {
            finish();
        } else if (id == R.id.btn_pay_now) {
            // The protocol must be accepted before anything else; the hint helper points at the
            // checkbox.
            if (!protocolCheckBox.isChecked()) {
                ProtocolHintHelper.showHint(context, protocolCheckBox);
                return;
            }
            if (!NetworkInfoUtil.isNetworkAvailable(this)) {
                ToastUtil.showRes(context, R.string.umcsdk_network_error);
                return;
            }
            // For sub-channel 52 or when NetworkInfoUtil says login is required, a guest is sent
            // to login instead of paying.
            boolean caicanMainland = DualaidApkInfoUser.getSubChId(context) == 52;
            if (!isLogin && (caicanMainland || NetworkInfoUtil.isLoginRequired(context))) {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                return;
            }
            goPay();
        } else if (id == R.id.check_pay_type_ali) {
            aliRadio.setChecked(true);
        } else if (id == R.id.check_pay_type_wechat) {
            wechatRadio.setChecked(true);
        } else if (id == R.id.user_info_layout) {
            Intent intent = new Intent();
            if (isLogin) {
                intent.setClass(context, UserInfoActivity.class);
            } else {
                intent.setClass(context, LoginActivity.class);
            }
            context.startActivity(intent);
        } else if (id == R.id.contact_customer_service) {
            CustomerServiceUtil.open(context);
        } else if (id == R.id.rl_get_free_trial) {
            if (!NetworkInfoUtil.isNetworkAvailable(this)) {
                ToastUtil.showRes(context, R.string.umcsdk_network_error);
                return;
            }
            EventTracker.getInstance().builder()
                    .setDescription("免费试用点击")
                    .setPage(88000)
                    .setAction(1)
                    .buildPageEvent()
                    .report(context);
            receiveFreeTrial();
        }
    }

    /**
     * 统计并构建批量订单json信息
     */
    private String buildBatchOrderJson() {
        // Reset first so the sum covers only the current amounts; callers read totalPrice right
        // after this call.
        totalPrice = 0;
        JSONArray batchOrderArray = new JSONArray();
        if (this.orderAdapter != null) {
            List<VipOrder> dataBeanList = this.orderAdapter.getDatas();
            for (int i = 0; i < dataBeanList.size(); i++) {
                VipOrder vipPayOrderDataBean = dataBeanList.get(i);
                int amount = vipPayOrderDataBean.getAmount();
                String price = vipPayOrderDataBean.getPrice();
                // Batch plans contribute id and amount and add to totalPrice; a checked single
                // plan contributes its id with num 1 and leaves totalPrice at 0.
                if (vipPayOrderDataBean.isBatch()) {
                    if (amount > 0) {
                        // The price string is parsed as a float, so each batch plan price must be
                        // numeric.
                        totalPrice += amount * Float.parseFloat(price);
                        JSONObject orderJsonObject = new JSONObject();
                        try {
                            orderJsonObject.put("id", vipPayOrderDataBean.getId());
                            orderJsonObject.put("num", vipPayOrderDataBean.getAmount());
                            batchOrderArray.put(orderJsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (vipPayOrderDataBean.isChecked()) {
                    JSONObject orderJsonObject = new JSONObject();
                    try {
                        orderJsonObject.put("id", vipPayOrderDataBean.getId());
                        orderJsonObject.put("num", 1);
                        batchOrderArray.put(orderJsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        LogUtil.log("PayMoreCountsActivity", "getBatchOrderInfo: batchJson=" + batchOrderArray);
        // Returns null when nothing is selected, which goPay treats as "choose a plan".
        return batchOrderArray.length() == 0 ? null : batchOrderArray.toString();
    }

    /**
     * Builds a PayOrderInfo from the checked plan, the chosen radio's pay id and the batch JSON,
     * then hands it to PayManager with the handler that receives result messages.
     */
    private void goPay() {
        PayManager manager = PayManager.getInstance();
        VipOrder checkedOrder = getCheckedOrder();
        if (checkedOrder == null) {
            return;
        }
        String orderId = checkedOrder.getId();
        // The click event uses the plan id as a number; a non-numeric id only skips the event.
        try {
            EventTracker.getInstance().builder()
                    .setDescription("购买按钮点击")
                    .setPage(88000)
                    .setAction(5)
                    .setValue(Integer.parseInt(orderId)).buildPageEvent().report(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Type 6 is used only when neither radio is checked.
        int payType = 6;
        if (aliRadio.isChecked()) {
            payType = PayTypeState.aliPayId;
        } else if (wechatRadio.isChecked()) {
            payType = PayTypeState.wechatPayId;
        }
        String price = checkedOrder.getPrice();
        String batchOrderInfo = buildBatchOrderJson();
        // For batch selections the summed total replaces the plan price, and the same value is
        // passed as both price fields of the order.
        if (totalPrice != 0) {
            price = new DecimalFormat("#.##").format(totalPrice);
        }
        PayOrderInfo orderInfo = new PayOrderInfo(orderId, price, price, checkedOrder.getTitle());
        orderInfo.setOrderType(checkedOrder.getType());
        // The empty check comes after the order object is built, so nothing is sent to PayManager
        // without at least one selected entry.
        if (TextUtils.isEmpty(batchOrderInfo)) {
            ToastUtil.showTip(context, R.string.please_choose_order);
            return;
        }
        orderInfo.setBatchOrderInfo(batchOrderInfo);
        Log.d("PayMoreCountsActivity", "goPay: mCheckedPayType = " + payType + ", " + orderInfo);
        manager.pay(this, payType, orderInfo, handler);
        manager.setPayCallback(new PayManager.PayCallback() {
            @Override
            public void onPayStart() {

            }

            @Override
            public void onPayFinish(Map<String, Object> returnDatas) {
                LogUtil.log("PayMoreCountsActivity", "payFinish: " + returnDatas);
                // Routes the result by its "type": type 1 passes the "object" map to message 1,
                // and types 2, 5 and 6 pass the int "result" to message 3; other types are only
                // logged.
                Object binderType = returnDatas.get("type");
                int type = -1;
                if (binderType != null) {
                    type = (int) binderType;
                }
                Object tempResult = returnDatas.get("result");
                Object tempReturnObject = returnDatas.get("object");
                if (type == 1) {
                    Message msg = handler.obtainMessage(1);
                    msg.obj = tempReturnObject;
                    handler.sendMessage(msg);
                } else if (type == 2 || type == 5 || type == 6) {
                    Message msg3 = handler.obtainMessage(3);
                    // result is cast to int, so for these types PayManager must put an Integer
                    // under "result".
                    msg3.arg1 = (int) tempResult;
                    msg3.arg2 = type;
                    handler.sendMessage(msg3);
                }
                LogUtil.log("PayMoreCountsActivity", "payFinish: type = " + type + ", result = " + tempResult);
            }

            @Override
            public void onForecast(int forecastId) {

            }
        });
    }

    /**
     * Requests a free trial from FreeTrialManager with a loading dialog; the dialog's background
     * image is preloaded first so showFreeTrialDialog can show it quickly.
     */
    private void receiveFreeTrial() {
        loadingHelper.show(R.string.new_share_loading);
        ImageLoader.with(this).load("https://static.example/app_img/75/1654154143733473.png").preload();
        FreeTrialManager.getInstance().openUpFeature(context, new FeatureAccessCallbacks.FeatureAccessListener() {
            @Override
            public void onError() {
                Log.d("PayMoreCountsActivity", "openUpFeature onError: ");
                loadingHelper.dismiss();
            }

            @Override
            public void onSuccessWithState(boolean payDisabled, boolean enable) {
                loadingHelper.dismiss();
                Log.d("PayMoreCountsActivity", "onSuccessWithState: " + enable);
                // Any success marks the trial as used and hides its entry, even when enable is
                // false; only an enabled trial sets the VIP flag and shows the dialog.
                TrialStateManager.getInstance().setTryUse(context, true);
                refreshUserInfo();
                freeTrialLayout.setVisibility(View.GONE);
                EventTracker.getInstance().builder()
                        .setDescription("试用领取成功")
                        .setPage(88000)
                        .setAction(3)
                        .buildPageEvent()
                        .report(context);
                if (enable) {
                    UserPrefs.getInstance().setVipFlag(context, true);
                    showFreeTrialDialog();
                }
            }
        });
    }

    /**
     * Shows a dialog with the trial background image, two close buttons and three fixed VIP rights
     * in a horizontal row.
     */
    public void showFreeTrialDialog() {
        final Dialog dialog = DialogBuilder.create(context, R.layout.l);
        final RelativeLayout llDialog = dialog.findViewById(R.id.ll_dialog);
        // The image is loaded into the dialog background asynchronously, so the dialog may appear
        // before it does.
        Glide.with(context).asBitmap().load("https://static.example/app_img/75/1654154143733473.png")
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                        onBitmapReady((Bitmap) resource, transition);
                    }

                    public void onBitmapReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        BitmapDrawable bd = new BitmapDrawable(context.getResources(), resource);
                        BackgroundUtil.setBackground(llDialog, bd, "");
                    }

                });
        TextView btnOk = dialog.findViewById(R.id.tv_get_success);
        dialog.findViewById(R.id.btn_close).setOnClickListener(view -> {
            dialog.dismiss();
        });
        btnOk.setOnClickListener(view -> {
            dialog.dismiss();
        });

        RecyclerView vipRights = dialog.findViewById(R.id.vip_rights_recycler);

        vipRights.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        List<VipRightsDialog.VipRightItem> totalDialogVipRights = new ArrayList<>();
        totalDialogVipRights.add(new VipRightsDialog.VipRightItem(R.drawable.b7, context.getString(R.string.vip_unlimit_multi_open), context.getString(R.string.unlimited_space_desc)));
        totalDialogVipRights.add(new VipRightsDialog.VipRightItem(R.drawable.b6, context.getString(R.string.vip_right_no_ad), context.getString(R.string.no_ad_desc)));
        totalDialogVipRights.add(new VipRightsDialog.VipRightItem(R.drawable.b5, context.getString(R.string.vip_right_customer_service), context.getString(R.string.customer_service_desc)));
        CommonAdapter<VipRightsDialog.VipRightItem> vipRightAdapter = new CommonAdapter<VipRightsDialog.VipRightItem>(context, R.layout.nv9, totalDialogVipRights) {

            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerViewHolder holder = super.onCreateViewHolder(parent, viewType);
                // Each rights cell takes an equal share of the parent width, one third for these
                // three items.
                holder.itemView.getLayoutParams().width = (parent.getMeasuredWidth() / mDatas.size());
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerViewHolder holder, int position) {
                ImageView icon = holder.getView(R.id.vip_rights_item_picture);
                TextView title = holder.getView(R.id.vip_rights_item_name);
                TextView desc = holder.getView(R.id.vip_rights_item_desc);
                VipRightsDialog.VipRightItem vipRightItem = mDatas.get(position);
                icon.setImageResource(vipRightItem.iconRes);
                title.setText(vipRightItem.title);
                desc.setText(vipRightItem.desc);
            }
        };
        vipRights.setHasFixedSize(true);
        vipRights.setAdapter(vipRightAdapter);

        // The dialog is shown only while the activity is not finishing.
        if (!isFinishing()) {
            dialog.show();
        }
    }


}
