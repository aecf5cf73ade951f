/*
 * Moves focus to the protocol checkbox and shows a short hint toast. The checkbox state is left
 * unchanged, so the caller must still check it before paying.
 */
package com.melsanor.dzang.about;

import android.content.Context;
import android.widget.CheckBox;

import com.melsanor.dzang.R;

/** Tells the user to agree to the protocol before paying. */
public class ProtocolHintHelper {

    public static void showHint(Context context, CheckBox protocolBox) {
        protocolBox.requestFocus();
        ToastUtil.show(context, R.string.vip_protocol_hint);
    }
}
