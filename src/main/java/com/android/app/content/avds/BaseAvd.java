/*
 * Holds one ad's state from load to dismissal. Two paths fill it: load hands the work to
 * rootFactory, which answers through onLoaded or onFailed, while onApiLoadSuccess sets the
 * creative and action map directly without calling the callback. getAdView builds the framed view
 * once and caches it. showAd attaches it, starts any video and reports 1004; a click reports 1005
 * and opens the link. closeAd and destroy detach the view, pause the video and drop the cache, so
 * the next getAdView builds it again.
 */
package com.android.app.content.avds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** An ad of one platform (its rootFactory): loads through the factory, shows the factory's view, reports shown/clicked/dismissed. */
public abstract class BaseAvd {
    static final int ACTION_SHOW = 1004;
    static final int ACTION_CLICK = 1005;

    /**
     * Must be set before load or getAdView, which call through it; AvdsFactory.getAD sets it.
     */
    public AvdsFactory rootFactory;
    protected Context context;
    /**
     * The creative JSON, null until loaded; the getters return null while it is missing.
     */
    JSONObject adData;
    /**
     * Set by makeView for video creatives; play does nothing while it is null.
     */
    VideoView video;
    /**
     * Extra values sent with every action. load adds adId and adPlat, while onApiLoadSuccess swaps
     * in the caller's own map.
     */
    private Map<String, Object> actionMap = new HashMap<>();
    private AvdParallelCallBack callBack;
    private View adView;

    public void setContext(Context context) {
        this.context = context;
    }

    /** SDK path: the factory loads the ad of bean and answers through callBack. */
    public void load(Context context, ParallelAdBean bean, AvdParallelCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        // Later reports then carry the ad's id and platform.
        actionMap.put("adId", bean.getAdId());
        actionMap.put("adPlat", bean.getAdPlat());
        // The factory may answer inside this call, as ApiAdFactory does, which is why callBack is
        // assigned above.
        rootFactory.load(this, bean);
    }

    public void onLoaded(JSONObject creative) {
        adData = creative;
        if (callBack != null) {
            callBack.onAdLoaded();
        }
    }

    public void onFailed(String msg) {
        if (callBack != null) {
            callBack.onAdFailed(msg);
        }
    }

    /** API path: the creative came with the socket message; actions carry actionMap. */
    public void onApiLoadSuccess(Context context, JSONObject adData, AvdParallelCallBack callBack,
                                 ViewGroup container, Map<String, Object> actionMap) {
        this.context = context;
        this.adData = adData;
        this.callBack = callBack;
        // The caller's map is stored itself, not copied, so later changes by the caller show up in
        // reports.
        this.actionMap = actionMap;
    }

    public String getTitle() {
        return adData == null ? null : adData.optString("title");
    }

    public String getText() {
        return adData == null ? null : adData.optString("text");
    }

    /** The ad's view: the factory's content, clickable; splash and interstitial ads add a close button. */
    public View getAdView(Context c) {
        // Built once and reused until destroy clears it, so repeated calls return the same view.
        if (adView == null) {
            FrameLayout frame = new FrameLayout(c);
            View content = rootFactory.makeView(this, c);
            content.setOnClickListener(v -> onClick());
            frame.addView(content, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Native ads sit in a banner page, so they get no background or close button.
            if (!(this instanceof NativeAvd)) {
                frame.setBackgroundColor(Color.WHITE);
                TextView close = new TextView(c);
                close.setText("关闭");
                close.setPadding(24, 12, 24, 12);
                close.setOnClickListener(v -> closeAd());
                frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            adView = frame;
        }
        return adView;
    }

    /** Puts the ad into container (null: over the activity's content) and reports it shown. */
    public void showAd(ViewGroup container) {
        if (container == null) {
            // A null container requires context to be an Activity, otherwise the cast throws
            // ClassCastException.
            container = ((Activity) context).findViewById(android.R.id.content);
        }
        View v = getAdView(container.getContext());
        // A view can have only one parent, so it is detached first; re-adding it without this
        // throws IllegalStateException.
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        container.addView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        play(true);
        report(ACTION_SHOW);
    }

    protected void report(int action) {
        if (callBack != null) {
            // A fresh copy each time, so a listener that changes the map cannot alter actionMap.
            callBack.onAdHandle(action, new HashMap<>(actionMap));
        }
    }

    private void onClick() {
        report(ACTION_CLICK);
        // A missing link reads as "" and skips navigation.
        String link = adData == null ? null : adData.optString("link");
        if (!TextUtils.isEmpty(link)) {
            // FLAG_ACTIVITY_NEW_TASK lets the start work even when the view's context is not an
            // activity.
            adView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Takes the shown ad off the screen and reports it dismissed; false when it was not showing. */
    public boolean closeAd() {
        // Also answers false after destroy, because adView is then null.
        if (adView == null || adView.getParent() == null) {
            return false;
        }
        // The view is removed before onAdDismissed runs, so the listener sees the ad already gone.
        destroy();
        if (callBack != null) {
            callBack.onAdDismissed();
        }
        return true;
    }

    void play(boolean start) {
        if (video != null) {
            if (start) {
                video.start();
            } else {
                video.pause();
            }
        }
    }

    public void destroy() {
        play(false);
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Clearing adView makes the next getAdView rebuild through makeView; clearing video keeps
        // play from acting on the detached VideoView.
        adView = null;
        video = null;
    }
}
