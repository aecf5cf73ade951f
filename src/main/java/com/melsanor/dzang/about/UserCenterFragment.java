/*
 * Shows the signed-in user's header (avatar, display name, membership validity) above a list of
 * menu entries, and opens the page or action each one stands for. onAttach keeps the context,
 * onCreate sets up the account manager and the USERINFO preferences, and onCreateView inflates the
 * layout and builds the list and its adapter. Every onResume rereads the header data, sets the
 * update entry's red dot from stored flags, and decides whether the earning entry is shown. That
 * decision runs at once if a spot id is already loaded, or later through a static load callback.
 * Tapping the header opens the user-info page when a license exists and the login page otherwise.
 */
package com.melsanor.dzang.about;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.baseinterface.XiaoManOperation;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.melsanor.dzang.util.LogUtil;
import com.melsanor.dzang.R;
import com.melsanor.dzang.AppConfig;
import com.melsanor.dzang.ads.banner.AvatarUtil;
import com.melsanor.dzang.ads.banner.VipPayActivity;
import com.melsanor.dzang.about.banner.VipHelper;
import com.melsanor.dzang.parallelad.banner.CommonAdapter;
import com.melsanor.dzang.parallelad.banner.XiaoManConfig;
import com.melsanor.dzang.parallelad.banner.XiaoManHelper;
import com.melsanor.dzang.parallelad.banner.RecyclerViewHolder;
import com.melsanor.dzang.parallelad.PrivacySettingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserCenterFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach, which runs before onCreate, so every later lifecycle method can use it.
     */
    private Context context;
    private View rootView;
    private TextView nameView, validityView;
    private ImageView avatarView;
    private AccountManager accountManager;
    private CommonAdapter<MenuItem> adapter;
    /**
     * The rows in display order; checkXiaoManShow inserts and removes xiaoManItem here and then
     * hands the list back to the adapter.
     */
    private ArrayList<MenuItem> menuItems;
    /**
     * Built once in initViews but not added there. contains and remove find it by reference,
     * because MenuItem does not override equals.
     */
    private MenuItem xiaoManItem;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
        }
    };
    /**
     * Private USERINFO preference file that SpAesUtil reads the nickname and phone number from in
     * refreshUserInfo.
     */
    private SharedPreferences preferences;

    /**
     * One list row: action is the code the click switch in initViews dispatches on (0 to 4), and
     * showRedDot is changed in place by onResume.
     */
    static class MenuItem {
        int iconRes, action;
        String title;
        boolean showRedDot;

        public MenuItem(int iconRes, String title, int action,boolean showRedDot) {
            this.iconRes = iconRes;
            this.title = title;
            this.action = action;
            this.showRedDot = showRedDot;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = AccountManager.getInstance();
        accountManager.init(context);
        // Opened here rather than in refreshUserInfo, so the same handle serves every onResume.
        preferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run after this line because it looks up all its views inside rootView.
        rootView = inflater.inflate(R.layout.ja6, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        rootView.findViewById(R.id.user_info_layout).setOnClickListener(this);
        nameView = rootView.findViewById(R.id.tv_user_name);
        validityView = rootView.findViewById(R.id.tv_user_end_time);
        avatarView = rootView.findViewById(R.id.iv_icon);

        RecyclerView recyclerView = rootView.findViewById(R.id.user_center_recycler_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        menuItems = new ArrayList<>();

        DualaidApkInfoUser.getSubChId(context);
        // The four fixed rows get actions 0 to 3 in list order. The earning row (action 4) is
        // added later at index 1, giving the order VIP, earning, update, privacy, about.
        menuItems.add(new MenuItem(R.drawable.eh4, context.getString(R.string.vip_center), 0,false));
        menuItems.add(new MenuItem(R.drawable.cj1, context.getString(R.string.new_version_publish),1,false));
        menuItems.add(new MenuItem(R.drawable.zf5, context.getString(R.string.privacy_setting),2,false));
        menuItems.add(new MenuItem(R.drawable.vp1, context.getString(R.string.about),3,false));
        xiaoManItem = new MenuItem(R.drawable.xt0, context.getString(R.string.make_money_per_day), 4,false);
        adapter = new CommonAdapter<MenuItem>(context, R.layout.lf0, menuItems) {
            @Override
            public void onBindViewHolder(RecyclerViewHolder holder, int position) {
                final MenuItem menuItem = mDatas.get(position);
                ImageView iconView = holder.getView(R.id.item_icon);
                TextView nameView = holder.getView(R.id.item_name);
                View redDot = holder.getView(R.id.red_dot);
                // Set on every bind, in both directions, because recycled holders would otherwise
                // keep the dot from the row they showed before.
                redDot.setVisibility(menuItem.showRedDot ? View.VISIBLE : View.GONE);
                iconView.setImageResource(menuItem.iconRes);
                nameView.setText(menuItem.title);
                // A new listener is attached on each bind, so a recycled row always acts on the
                // item it currently shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (menuItem.action) {
                            case 0:
                                // The casts below need the adapter's context to be an Activity, as
                                // overridePendingTransition exists only there.
                                startActivity(new Intent(mContext, VipPayActivity.class));
                                ((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                break;
                            case 1:
                                // The version check runs on a background thread. Manual mode is
                                // switched on before it and switched off again in onDestroyView.
                                ThreadUtil.runInBackground(new Runnable() {
                                        @Override
                                        public void run() {
                                            UpdateManager.getInstance(getContext()).setManualCheck(true);
                                            final boolean newVersion = UpdateManager.getInstance(getContext())
                                                    .checkNewVersion(getContext(), true);
                                            Log.d("UserCenterFragment", "run: newVersion=" + newVersion);
                                            // Only the "already newest" result is reported here,
                                            // and the toast is posted back to the main thread
                                            // because it touches the UI.
                                            if(!newVersion){
                                                ThreadUtil.runOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtil.showToast(mContext,R.string.now_is_new_version,true);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                break;
                            case 2:
                                startActivity(new Intent(mContext, PrivacySettingActivity.class));
                                ((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                break;
                            case 3:
                                // An implicit action limited to this app's own package by
                                // setPackage, so only an activity inside the app can receive it.
                                Intent intent = new Intent("show_about");
                                intent.setPackage(mContext.getPackageName());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                break;
                            case 4:
                                 XiaoManOperation xiaoManOperation = XiaoManHelper.getOperation(mContext);
                                Log.d("UserCenterFragment", "onClick: xiaoManOperation=" + xiaoManOperation);
                                // Leaves the row without effect while the operation is missing or
                                // the spot id is empty or the text "null". This also keeps those
                                // values away from the parseInt below.
                                if (xiaoManOperation == null || TextUtils.isEmpty(XiaoManConfig.spotId) || "null".equalsIgnoreCase(XiaoManConfig.spotId)) {
                                    break;
                                }
                                xiaoManOperation.LaunchXiaoMan((Activity) mContext, AppConfig.getInstance().getUserId(), XiaoManConfig.spotId,
                                        "3", "", "");
                                int sSpotId = Integer.parseInt(XiaoManConfig.spotId);
                                // Click event with id 120000, action 4, category 2. The matching
                                // display event in checkXiaoManShow uses the same id with action
                                // 3.
                                EventTracker.getInstance().newBuilder().setDescription("我的-天天赚钱入口点击").setEventId(120000)
                                        .setAction(4).setCategory(2).setSpotId(sSpotId)
                                        .build().report(mContext);
                                break;
                        }
                    }
                });
            }
        };

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 1-pixel gap above every row, including the first.
                outRect.top = 1;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("UserCenterFragment", "onResume: ");
        // Runs on every resume so the header reflects a login or profile change made in another
        // activity.
        refreshUserInfo();
        boolean newVersion = PrefsHelper.getInstance(context).getBoolean("isNewVersion",
                false);
        Boolean ignore = PrefsHelper.getInstance(context).getBoolean("update_ignore", false);
        // The adapter is null until onCreateView has run initViews.
        if (adapter != null) {
            List<MenuItem> datas = adapter.getDatas();
            if(!datas.isEmpty()){
                // Position 1 is where initViews puts the update-check entry, and the red dot
                // appears only when a newer version is flagged and has not been ignored.
                // checkXiaoManShow inserts the earning entry at index 1, which moves it to 2.
                int updateIndex = datas.contains(xiaoManItem) ? 2 : 1;
                datas.get(updateIndex).showRedDot = newVersion&&!ignore;
                Log.d("UserCenterFragment", "onResume: "+datas.get(updateIndex));
                adapter.notifyDataSetChanged();
            }
            // wait for the spot id to be loaded before deciding whether to show the entry
            if(TextUtils.isEmpty(XiaoManConfig.spotId)){
                // XiaoManConfig holds only one callback slot, so a later resume replaces an
                // earlier pending one. Both branches clear the slot after the first result.
                XiaoManConfig.loadCallback = new OkNetUtil.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("UserCenterFragment", "onSuccess: checkXiaoManShow");
                        checkXiaoManShow();
                        XiaoManConfig.loadCallback = null;
                    }

                    @Override
                    public void onFailed(String error) {
                        XiaoManConfig.loadCallback = null;
                    }
                };
            }else {
                checkXiaoManShow();
            }
        }
    }

    /**
     * The earning row needs all five conditions: an available operation, platform support, the
     * stored switch on, and a user who is neither VIP nor ad-free.
     */
    private void checkXiaoManShow() {
        boolean flsSwitch = PreferenceUtil
                .getBoolean(context, "app_info", "fls_sdk_switch", false);
        LogUtil.log("UserCenterFragment", "checkXiaoManShow: flsSwitch="+flsSwitch);
        boolean showXiaoMan = XiaoManHelper.getOperation(context) != null
                && XiaoManHelper.isSupported() &&  flsSwitch
                && !UserStatus
                .isVipUser(context) && !UserStatus.isAdFreeUser(context);
        if (showXiaoMan) {
            // The size check keeps index 1 in range, and the contains check stops repeated resumes
            // from adding the row twice.
            if (menuItems.size() > 1 && !menuItems.contains(xiaoManItem)) {
                menuItems.add(1, xiaoManItem);
                adapter.upDateData(menuItems);
            }
        } else {
            // Removing a row that is absent changes nothing, but the adapter is still given the
            // list.
            menuItems.remove(xiaoManItem);
            adapter.upDateData(menuItems);
        }
        // This display event is reported on every call that shows the row, which means once per
        // resume while the spot id is valid.
        if (showXiaoMan) {
            if(!TextUtils.isEmpty(XiaoManConfig.spotId)&&!"null".equalsIgnoreCase(XiaoManConfig.spotId)){
                int sSpotId = Integer.parseInt(XiaoManConfig.spotId);
                EventTracker.getInstance().newBuilder().setDescription("我的-天天赚钱入口展示").setEventId(120000)
                        .setAction(3).setCategory(2).setSpotId(sSpotId)
                        .build().report(context);
                XiaoManHelper.reportShow(context, AppConfig.getInstance().getUserId(), XiaoManConfig.spotId);
            }
        }
    }

    private void refreshUserInfo() {
        // An existing license is what counts as signed in here. The login name is used only to
        // build the avatar file name.
        boolean licenseIsExist = SpAesUtil.getInstance().isLicenseExist(context);
        String remoteLoginName = SpAesUtil.getInstance().getLoginName(context);
        if (licenseIsExist) {
            // For example, login name "abc" gives the path <avatar dir>/usericonabc. The file is
            // decoded within 400x400 and then scaled to 400x400.
            String avatarPath = AvatarUtil.getAvatarDir(context) + File.separator + "usericon"
                    + remoteLoginName;
            Bitmap avatarBit = AvatarUtil.decodeBitmap(avatarPath, 400, 400);
            if (avatarBit != null) {
                Log.d("UserCenterFragment", "头像已存在，直接设置");
                avatarBit = AvatarUtil.scaleBitmap(avatarBit, 400, 400, 0, 0);
                avatarView.setImageBitmap(avatarBit);
            } else {
                avatarView.setImageResource(R.drawable.mf0);
            }

            String nickName = SpAesUtil.getInstance().getString(preferences,
                    CommonData.USER_NICKNAME);
            // Fallback order for the shown name: nickname, then masked phone number, then the
            // generic signed-in text.
            if (!TextUtils.isEmpty(nickName)) {
                nameView.setText(SpAesUtil.getInstance()
                        .getString(preferences, CommonData.USER_NICKNAME));
            } else {
                String phoneNumber = SpAesUtil.getInstance()
                        .getString(preferences, CommonData.USER_PHONENUMBER);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // The first three characters and everything from index 7 are kept, so
                    // "12345678901" becomes "123****8901".
                    nickName = phoneNumber.substring(0, 3) + "****"
                            + phoneNumber.substring(7);
                    nameView.setText(nickName);
                } else {
                    nameView.setText(R.string.has_login);
                }
            }
            // Reads the stored end date with an empty default, which updateValidityTime shows as
            // "-".
            String timeStr = PreferenceUtil
                    .getString(context, "alipay", "vip_validity_time", "");
            int vipType = UserStatus.getVipType(context);
            updateValidityTime(vipType, timeStr);
        } else {
            avatarView.setImageResource(R.drawable.lg0);
            nameView.setText(R.string.user_unlogin);
            validityView.setText(R.string.unlogin_suggestion);
        }
    }

    /**
     * Picks the validity line from vipType. An empty time, or a type of 1 or below, shows the
     * label plus "-". Type 4 appends a highlighted notice, and other types above 1 show the label
     * plus the formatted date.
     */
    private void updateValidityTime(int vipType, String timeStr) {
        if(TextUtils.isEmpty(timeStr)){
            validityView.setText(context.getString(R.string.validity_time)+"-");
        }else {
            String head = context.getString(R.string.validity_time);
        // expired membership
            if (vipType == 4) {
                String hasDueTime = getString(R.string.has_due_time);
                String data = head.concat(VipPayActivity.formatDate(timeStr)).concat(" ").concat(hasDueTime);
                // The red span always covers the last three characters of the full text, for
                // example indices 17 to 20 in a 20-character string, however long hasDueTime is.
                SpannableString sb = new SpannableString(data);
                sb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")),
                        data.length() - 3, data.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                validityView.setText(sb);
            } else if (vipType > 1) {
                if (!TextUtils.isEmpty(timeStr)) {
                    // Type 5 without an enabled VIP gets the ad-free end-time label instead of the
                    // plain validity label.
                    if (vipType == 5 && !VipHelper.isVipEnabled(context)) {
                        head = getString(R.string.no_ad_vip_end_time);
                    }
                    String data = VipPayActivity.formatDate(timeStr);
                    data = head.concat(data);
                    validityView.setText(data);
                }
            } else {
                validityView.setText(context.getString(R.string.validity_time) + "-");
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_info_layout) {
            // The license is checked again on each tap instead of reusing onResume's result, so
            // the target matches the state at click time.
            boolean licenseIsExist = SpAesUtil.getInstance().isLicenseExist(context);
            Intent intent = new Intent();
            if (licenseIsExist) {
                intent.setClass(context, UserInfoActivity.class);
            } else {
                intent.setClass(context, LoginActivity.class);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the manual-check flag that the update row sets, so later checks elsewhere do not
        // run in manual mode.
        UpdateManager.getInstance(getContext()).setManualCheck(false);
    }
}
