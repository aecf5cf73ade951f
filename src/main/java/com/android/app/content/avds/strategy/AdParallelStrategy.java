/*
 * Runs a waterfall of ad groups. init stores the groups and the callback, and load starts group 0.
 * Each bean loads through its platform factory and reports through answer(), and endGroup then
 * either finishes or moves to the next group. All timers run on a main-thread Handler, and the
 * round counter ties each timer and callback to the group that started it, so stale ones are
 * dropped and their ads destroyed. Once finish or destroy sets done, no further group starts, and
 * the winner is read with getBestAd or shown with show.
 */
package com.android.app.content.avds.strategy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.BaseAvd;
import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.socket.AdSocketClient;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.List;
import java.util.Map;

/**
 * The parallel-loading core. Walks the groups in order; within a group loads every bean through its
 * platform's factory, each within its out_time (and the whole group within groupTimeout when set),
 * keeps the loaded ad with the highest price (the first on a tie) and stops at the first group that
 * loads one. Calls onDone once, on the main thread.
 */
public class AdParallelStrategy<T extends BaseAvd> {
    private static final String TAG = "AdParallelStrategy";
    private final int adType;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Time limit of a whole group in ms; 0: a group waits for each bean's answer or out_time. */
    protected long groupTimeout;
    private Context context;
    private List<List<ParallelAdBean>> groups;
    private Runnable onDone;
    private int groupIndex;
    /**
     * Answers still awaited in the current group; failures and out_times count as answers just
     * like loads.
     */
    private int pending;
    /** Bumped whenever a group ends, so answers from an ended group are dropped. */
    private int round;
    private boolean done;
    private T bestAd;
    private ParallelAdBean bestParallelAdBean;
    private Activity activity;
    private CallBackForAdAction callBackForAdAction;

    /** adType as AvdsFactory.getAD takes it: 1 native/banner, 2 interstitial, 4 splash. */
    public AdParallelStrategy(int adType) {
        this.adType = adType;
    }

    public boolean init(Context context, int position, List<List<ParallelAdBean>> groups,
                        AdSocketClient adSocketClient, Runnable onDone) {
        this.context = context;
        this.groups = groups;
        this.onDone = onDone;
        return groups != null && !groups.isEmpty();
    }

    /** Starts loading; container is unused by these platforms (ads get theirs at show). */
    public void load(Context context, ViewGroup container) {
        this.context = context;
        loadGroup(0);
    }

    private void loadGroup(int index) {
        if (done) {
            return;
        }
        if (index >= groups.size()) {
            finish();
            return;
        }
        groupIndex = index;
        // Captured so this group's timers and callbacks can tell later whether the group has
        // already ended.
        final int r = round;
        List<ParallelAdBean> group = groups.get(index);
        pending = group.size();
        Log.d(TAG, "loadGroup: " + index + ", size = " + pending);
        // An empty group ends at once and, having no ad, moves on to the next one.
        if (pending == 0) {
            endGroup();
            return;
        }
        // When the group limit fires first, the group ends with whatever has loaded. Beans still
        // loading answer later with the old round and are dropped.
        if (groupTimeout > 0) {
            handler.postDelayed(() -> {
                if (r == round) {
                    endGroup();
                }
            }, groupTimeout);
        }
        for (ParallelAdBean bean : group) {
            loadBean(bean, r);
        }
    }

    @SuppressWarnings("unchecked")
    private void loadBean(ParallelAdBean bean, int r) {
        // A platform with no factory, or no ad of this type, counts as an immediate failed answer,
        // so pending still reaches zero.
        AvdsFactory factory = InitFactory.initAdFactory(context, bean.getAdPlat());
        T ad = factory == null ? null : (T) factory.getAD(adType);
        if (ad == null) {
            answer(r, null, bean);
            return;
        }
        // Shared by the out_time timer and the load callback, so only the first of them answers
        // for this bean.
        boolean[] answered = {false};
        Runnable outTime = () -> {
            if (!answered[0]) {
                answered[0] = true;
                answer(r, null, bean);
            }
        };
        // out_time is in ms as postDelayed takes it; for example, 3000 makes the bean count as
        // failed 3 s after it starts loading.
        handler.postDelayed(outTime, bean.getOut_time());
        ad.load(context, bean, new AvdParallelCallBack() {
            @Override
            public void onAdLoaded() {
                onAnswer(ad);
            }

            @Override
            public void onAdFailed(String msg) {
                Log.d(TAG, "onAdFailed: " + bean.getAdPlat() + ", " + msg);
                onAnswer(null);
            }

            private void onAnswer(T loaded) {
                // A load or failure arriving after the out_time has already answered destroys the
                // ad, since nothing will show it.
                if (answered[0]) {
                    ad.destroy();
                    return;
                }
                answered[0] = true;
                handler.removeCallbacks(outTime);
                answer(r, loaded, bean);
            }

            @Override
            public void onAdHandle(int action, Map<String, Object> map) {
                // The bean's price and tag are added to every action report before it reaches the
                // action callback.
                map.put("price_param", bean.getPrice());
                map.put("tag", bean.getTag());
                if (callBackForAdAction != null) {
                    callBackForAdAction.onHandle(action, map);
                }
            }

            @Override
            public void onAdDismissed() {
                if (callBackForAdAction != null) {
                    callBackForAdAction.onAdDismiss();
                }
            }
        });
    }

    private void answer(int r, T ad, ParallelAdBean bean) {
        // Answers from an ended group or a stopped strategy are dropped, and their ad is destroyed
        // instead of kept.
        if (r != round || done) {
            if (ad != null) {
                ad.destroy();
            }
            return;
        }
        if (ad != null) {
            // Only a strictly higher price replaces the best, so on a tie the first to load wins.
            // For example, loads at 300, 500 and 500 keep the first 500 and destroy the other two.
            if (bestAd == null || bean.getPrice() > bestParallelAdBean.getPrice()) {
                if (bestAd != null) {
                    bestAd.destroy();
                }
                bestAd = ad;
                bestParallelAdBean = bean;
            } else {
                ad.destroy();
            }
        }
        // Every answer, loaded or not, counts down, and the last one ends the group.
        if (--pending == 0) {
            endGroup();
        }
    }

    private void endGroup() {
        // Bumping round first makes the group timer and any late answers of this group stale
        // before the next group starts.
        round++;
        if (bestAd != null) {
            finish();
        } else {
            // Reached only when nothing loaded. Past the last group, loadGroup calls finish with
            // no ad, so onDone still runs and show returns false.
            loadGroup(groupIndex + 1);
        }
    }

    private void finish() {
        // Also clears every pending timer, including the out_time runnables of beans that never
        // answered, so none fire after onDone.
        done = true;
        round++;
        handler.removeCallbacksAndMessages(null);
        Log.d(TAG, "finish: " + bestParallelAdBean);
        if (onDone != null) {
            onDone.run();
        }
    }

    public T getBestAd() {
        return bestAd;
    }

    public ParallelAdBean getBestParallelAdBean() {
        return bestParallelAdBean;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCallBackForAdAction(CallBackForAdAction callBackForAdAction) {
        this.callBackForAdAction = callBackForAdAction;
    }

    /** Shows the best ad in container; false when none loaded. */
    public boolean show(ViewGroup container) {
        if (bestAd == null) {
            return false;
        }
        // Without setActivity, the ad keeps the context it was loaded with.
        if (activity != null) {
            bestAd.setContext(activity);
        }
        bestAd.showAd(container);
        return true;
    }

    /** Stops loading: late answers are dropped and onDone is not called. The best ad stays with its shower. */
    public void destroy() {
        done = true;
        round++;
        handler.removeCallbacksAndMessages(null);
    }
}
