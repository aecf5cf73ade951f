/*
 * Holds payment flags stored through SpUtil in the "alipay" preferences file.
 */
package com.melsanor.dzang.about;

import android.content.Context;

/** Pay flags kept in the "alipay" preferences. */
public class PayFlags {

    /** A payment started without login; VipPayActivity asks the VIP status for it on return. */
    public static class PayInProgress {
        /**
         * Written with apply through SpUtil, so the value is in memory at once and reaches disk in
         * the background.
         */
        public static void set(Context context, boolean inProgress) {
            SpUtil.putBoolean(context, "alipay", "pay_aciton_with_no_login", inProgress);
        }
    }
}
