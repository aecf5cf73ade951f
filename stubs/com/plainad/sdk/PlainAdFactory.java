// Stand-in for an ad SDK platform (platform 7; the real SDK jars are not on this machine and no registry serves
// them): the plugin factory InitFactory finds through DYNAMIC_JARS. Its ads load at once (any bean with an ad unit
// id) and show a plain view naming the ad unit.
package com.plainad.sdk;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.BaseAvd;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PlainAdFactory extends AvdsFactory {
    @Override
    protected void load(BaseAvd ad, ParallelAdBean bean) {
        if (TextUtils.isEmpty(bean.getAdId())) {
            ad.onFailed("no ad unit id");
            return;
        }
        try {
            ad.onLoaded(new JSONObject().put("title", "PlainAd " + bean.getAdId())
                    .put("text", "ad unit " + bean.getAdId()));
        } catch (JSONException e) {
            ad.onFailed(e.getMessage());
        }
    }

    @Override
    protected View makeView(BaseAvd ad, Context context) {
        TextView view = new TextView(context);
        view.setText(ad.getTitle());
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
        view.setTextColor(Color.WHITE);
        return view;
    }
}
