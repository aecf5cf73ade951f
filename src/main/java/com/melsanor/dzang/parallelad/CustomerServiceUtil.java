/*
 * Reads the saved customer service URL and opens it in WebViewActivity; nothing happens when the
 * stored value is empty or absent.
 */
package com.melsanor.dzang.parallelad;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melsanor.dzang.about.SpUtil;
import com.melsanor.dzang.common.WebViewActivity;

/** Opens the customer service page the backend named (stored by AppConfig.updateCustomerServiceInfo). */
public class CustomerServiceUtil {

    public static void open(Context context) {
        String url = SpUtil.getString(context, "customer_service_info", "customer_service_url", "");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("click_url", url);
        // NEW_TASK lets the start work when context is not an activity, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
