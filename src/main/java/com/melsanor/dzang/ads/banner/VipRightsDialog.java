/*
 * Builds and shows a dialog listing three fixed VIP benefits in a horizontal RecyclerView. The
 * title argument labels the list, and desc becomes the dialog's own title through DialogBuilder.
 * An anonymous CommonAdapter binds each VipRightItem's icon, name and description, and sizes the
 * items so they share the row evenly. The action button is hidden when btnTxt is null or empty,
 * and the dialog is shown only if it was created and is not already showing.
 */
package com.melsanor.dzang.ads.banner;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.dzang.R;
import com.melsanor.dzang.about.DialogBuilder;
import com.melsanor.dzang.parallelad.banner.RecyclerViewHolder;
import com.melsanor.dzang.parallelad.banner.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class VipRightsDialog {
    /**
     * VIP特权对话框
     */
    public static void showVipRightsDialog(Context context, String title, String desc, String btnTxt,
                                           DialogBuilder.DialogActionListener listener) {
        // 生成对话框中间的具体内容
        View contentView = LayoutInflater.from(context).inflate(R.layout.tk3, null);
        TextView titleTv = (TextView) contentView.findViewById(R.id.vip_rights_title);
        titleTv.setText(title);
        // Declared final because the anonymous adapter below reads it for logging.
        final RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.vip_rights_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The add order is the display order from left to right.
        List<VipRightItem> datas = new ArrayList<>();
        datas.add(new VipRightItem(R.drawable.eq1,
                context.getString(R.string.vip_unlimit_multi_open), context.getString(R.string.unlimited_space_desc)));
        datas.add(new VipRightItem(R.drawable.ka9, context.getString(R.string.vip_right_no_ad),
                context.getString(R.string.no_ad_desc)));
        datas.add(new VipRightItem(R.drawable.nv3,
                context.getString(R.string.vip_right_customer_service), context.getString(R.string.customer_service_desc)));
        CommonAdapter<VipRightItem> adapter =
                new CommonAdapter<VipRightItem>(context, R.layout.nv9, datas) {
                    @Override
                    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        RecyclerViewHolder holder = super.onCreateViewHolder(parent, viewType);
                        Log.d("VipRightsDialogUtil", "onCreateViewHolder: " + parent + ", " + mDatas.size() + ", " + parent.getMeasuredWidth() + ", " + recyclerView.getMeasuredWidth());
                        // Each item takes an equal share of the parent's measured width; with a
                        // width of 900 px and three items, each item is 300 px wide.
                        holder.itemView.getLayoutParams().width = parent.getMeasuredWidth() / mDatas.size();
                        return holder;
                    }

                    @Override
                    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
                        ImageView pictureIv = holder.getView(R.id.vip_rights_item_picture);
                        TextView titleTv = holder.getView(R.id.vip_rights_item_name);
                        TextView descTv = holder.getView(R.id.vip_rights_item_desc);
                        // Binds straight from mDatas by position; the list is not changed after
                        // the adapter is built.
                        VipRightItem item = mDatas.get(position);
                        pictureIv.setImageResource(item.iconRes);
                        titleTv.setText(item.title);
                        descTv.setText(item.desc);
                    }
                };
        // Tells the RecyclerView that its own size does not depend on the adapter's contents.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        Dialog dialog = new DialogBuilder.Builder().setTitle(desc).setTitleColor(R.color.color_ffffff)
                .setButtonBackground(R.drawable.user_button_bg_selector).setButtonText(btnTxt)
                .setButtonTextColor(R.color.button_bg_nomal).setGravity(Gravity.NO_GRAVITY)
                .setButtonHidden(TextUtils.isEmpty(btnTxt)).setContentView(contentView).setActionListener(listener)
                .create(context);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Plain holder for a drawable resource id and the two strings shown for one benefit.
     */
    public static class VipRightItem {
        public int iconRes;
        public String title;
        public String desc;

        public VipRightItem(int iconRes, String title, String desc) {
            this.iconRes = iconRes;
            this.title = title;
            this.desc = desc;
        }
    }
}
