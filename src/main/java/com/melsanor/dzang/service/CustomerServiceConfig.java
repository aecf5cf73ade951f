/*
 * Reads the stored customer service switch from the customer_service_info preferences, treating a
 * missing value as off.
 */
package com.melsanor.dzang.service;

import android.content.Context;

import com.melsanor.dzang.about.SpUtil;

/** The backend's customer service switch (stored by AppConfig.updateCustomerServiceInfo). */
public class CustomerServiceConfig {

    public static boolean isEnabled(Context context) {
        return SpUtil.getBoolean(context, "customer_service_info", "customer_service_switch", false);
    }
}
