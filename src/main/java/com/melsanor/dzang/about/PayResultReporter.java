/*
 * Sends one pay result code as a fresh BiReport event whose field and key are both
 * "da_pay_result".
 */
package com.melsanor.dzang.about;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/** Reports a pay result code (19 paid, 20 not paid) through BiReport. */
public class PayResultReporter {

    public static void report(Context context, int code) {
        BiReport.newInstance().putInt("da_pay_result", code).apply("da_pay_result");
    }
}
