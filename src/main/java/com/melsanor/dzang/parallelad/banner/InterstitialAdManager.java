/*
 * Runs one interstitial ad cycle. It checks the network, then opens an AdSocketClient on a new
 * thread; that client delivers SDK bean lists, API results and a pull timeout. SDK beans load
 * through InsertAdParallelManager when the pull type is "max", and through InsertParallelStrategy
 * otherwise. checkAdResult waits until the SDK side has finished and the API side is done, timed
 * out or not needed, then picks the higher-priced ad and shows it if a show is already pending.
 * Static methods keep frequency control in the "adSwitcher" and "adSwitcherTime" preferences,
 * keyed by position. Callers set a listener, call initInsertParallel, then showInterstitialAd, and
 * call destroy before the next cycle.
 */
package com.melsanor.dzang.parallelad.banner;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.JDAdAwakeStatisticUtil;
import com.android.app.content.avds.cache.InterstitialCacheManager;
import com.android.app.content.avds.socket.AdDataReporter;
import com.android.app.content.avds.socket.AdPositionMapper;
import com.android.app.content.avds.socket.AdSocketClient;
import com.android.app.content.avds.stat.names.AdCodeNames;
import com.android.app.content.avds.splash.AdStatHelper;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.NetworkInfoUtil;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.util.ConfigChecker;
import com.galtenor.kxqp.util.ThreadUtil;
import com.melsanor.dzang.about.ActivityResumeState;
import com.melsanor.dzang.about.ActivityTracker;
import com.melsanor.dzang.about.AppContextHolder;
import com.melsanor.dzang.about.VipUtil;
import com.melsanor.dzang.about.user.AccountVipUtil;
import com.melsanor.dzang.about.user.OldUserChecker;
import com.melsanor.dzang.parallelad.ForegroundActionRunner;
import com.melsanor.dzang.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 插屏广告管理类（处理并行请求、插屏展示、交叉跳转广告关闭等）
 * 1. 插屏拉取广告请求
 * 2. 插屏广告展示
 * 3. 插屏广告交叉跳转广告处理，时间监听，关闭等
 */
public class InterstitialAdManager {
    /**
     * May stay null. Every use is null-checked, and several paths act differently without it: a
     * shown ad with no listener schedules a forced close instead of calling onAdShowing.
     */
    private InterstitialAdListener listener;
    /**
     * showRequested is a pending show request. checkAdResult shows the ad once it is chosen if
     * this is true.
     */
    private boolean showRequested;
    /**
     * Set from the result of the show call, or always true for the API route. While true,
     * showInterstitialAd returns at once. Only destroy clears it.
     */
    private boolean adShown;
    /**
     * The winner chosen by checkAdResult. It is either the SDK loader's best ad or an ad built
     * from the API bean in loadBestInsertAd. destroy does not clear it, so the getter still
     * returns the last winner afterwards.
     */
    private InterstitialAvd bestInsertAd;
    /**
     * Written only when an API bean wins in loadBestInsertAd. Until then it keeps its default 0,
     * and getElapsedSinceLoad measures from that value.
     */
    private long bestAdTime;
    private ParallelAdBean bestParallelAdBean;
    /**
     * Position 1 behaves differently in several callbacks. Dismissal does not notify close, resume
     * may close the ad, and lifecycle events are not forwarded. Other positions also add a
     * "_<position>" suffix to preference keys.
     */
    private int insertPosition;
    /**
     * Loader used only on the new policy path. It is recreated on each SDK list and released in
     * destroy.
     */
    private InsertAdParallelManager insertAdParallelManager;
    /**
     * Assigned on the background thread started by initInsertParallel. Later methods read it
     * without a null check, so they assume the connect step has already run.
     */
    private AdSocketClient socketClient;
    /**
     * Switched to true when the socket reports pull type "max" and back to false only in destroy.
     * It chooses the loader in loadSdkAd and the show route in showInterstitialAd.
     */
    private boolean isNewPolicy = false;
    /**
     * onSessionParsed appends the ad type, position and session id to this tag, so later log lines
     * carry the session.
     */
    private String logTag = "InterstitialAdManager";
    /**
     * True only after loadBestInsertAd has built the winning ad from an API bean.
     * showInterstitialAd then shows that ad directly and bypasses both loaders.
     */
    private boolean showApiAd;
    /**
     * 0 while loading, 1 once checkAdResult has decided. 2 after the ad closed, was shown, the
     * connection failed, or there was no network.
     */
    private int insertStrategyStatus = 0;
    private InterstitialAvd bestSdkInsertAd;
    private ParallelAdBean bestSdkParallelAdBean;
    /**
     * Set on the socket callback thread before the check is posted, so checkAdResult sees it as
     * soon as it runs.
     */
    private boolean apiDone = false;
    /**
     * Becomes true when an SDK loader completes normally or the SDK list is empty. checkAdResult
     * never decides while this is false.
     */
    private boolean loadSdkFinish = false;
    /**
     * Set when the socket reports a pull timeout. It lets checkAdResult stop waiting for the API
     * result.
     */
    private boolean timeOutFinish = false;
    /**
     * True only when the timeout arrived before any API list. It is passed to AdDataReporter to
     * mark that case.
     */
    private boolean apiTimeOut;
    /**
     * Taken from the socket's ad tag once the session is parsed. It is attached to every BiReport
     * event and statistic upload of the cycle.
     */
    private String sessionId;
    /**
     * Old-policy loader. Its completion runnable copies its best ad into the SDK fields and
     * triggers checkAdResult.
     */
    InsertParallelStrategy insertParallelStrategy;
    /**
     * Shared by the static frequency-control methods, which have no instance tag.
     */
    private static String timeLogTag = "InterstitialAdManager-time";

    /**
     * 获取并行获取广告的状态
     */
    public int getInsertStrategyStatus() {
        return insertStrategyStatus;
    }

    /**
     * 获取最优插屏广告
     */
    public InterstitialAvd getBestInsertAd() {
        return bestInsertAd;
    }

    /**
     * 获取当前并行最优广告BEAN
     */
    public ParallelAdBean getBestParallelAdBean() {
        return bestParallelAdBean;
    }

    /**
     * 检测广告是否被展示，展示后 {@link #getInterstitialJumpTime()}
     * 时间内可能存在关闭广告的逻辑
     */
    public boolean hasShowAd() {
        Log.d(logTag, "hasSHowAd: " + adShown);
        return adShown;
    }

    /**
     * 检测插屏广告是否被展示
     */
    public boolean isShowInterstitialAd() {
        // Reports the pending show request, not whether an ad is visible. Use hasShowAd for the
        // latter.
        Log.d(logTag, "isShowInterstitialAd: " + showRequested);
        return showRequested;
    }

    /**
     * 设置插屏广告是否展示
     */
    public void setShowInterstitialAd(boolean showInterstitialAd) {
        // Setting this to true before the result is known makes checkAdResult call
        // showInterstitialAd as soon as a winner exists.
        Log.d(logTag, "setShowInterstitialAd: " + showInterstitialAd);
        this.showRequested = showInterstitialAd;
    }

    /**
     * Closes the current winner through closeJumpAd, then destroy resets the flags and releases
     * both loaders and the socket. It is reached from the delayed message 1 and from the position
     * 1 resume check.
     */
    public void closeAdView() {
        Log.d(logTag, "closeAdView: " + bestInsertAd);
        closeJumpAd(bestInsertAd);
        destroy();
    }

    /**
     * 延时关闭广告的定时器
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                closeAdView();
            }
        }
    };

    /**
     * Host callbacks. The four activity callbacks are forwarded only for positions other than 1.
     * onActivityStopped2 also carries the platform id of the shown ad.
     */
    public interface InterstitialAdListener {
        void onAdLoaded(ParallelAdBean bean, InterstitialAvd interstitialAvd);
        void onAdClosed();
        void onAdClicked(int adPlat, String adId);
        void onAdShowing();
        void onActivityShown(Activity activity);
        void onActivityPaused2(Activity activity);
        void onActivityStopped2(Activity activity, int adPlat);
        void onActivityDestroyed2(Activity activity);
    }

    /**
     * @return true开始了并行的请求， false直接不发起并行的拉取直至广告流程结束
     */
    public boolean initInsertParallel(Activity activity, int insertPosition) {
        // Without a network the cycle ends at once. The listener is told the ad closed, and status
        // 2 is set only when a listener exists.
        boolean connected = NetworkInfoUtil.isNetworkConnected(activity);
        Log.d(logTag, "initInsertParallel: loadSdkFinish = " + loadSdkFinish + ", networkConnected = " + connected);
        if (!connected) {
            Log.e(logTag, "initInsertParallel: no network");
            if (listener != null) {
                insertStrategyStatus = 2;
                listener.onAdClosed();
            }
            return false;
        }
        // These completion flags and the SDK result are reset here, not in destroy().
        loadSdkFinish = false;
        timeOutFinish = false;
        apiDone = false;
        apiTimeOut = false;
        bestSdkInsertAd = null;
        bestSdkParallelAdBean = null;
        // hasCheckAdResult is not reset here. If destroy has not run since the last decision,
        // checkAdResult returns early for this cycle too.
        this.insertPosition = insertPosition;
        insertStrategyStatus = 0;
        // One callback per cycle, shared by the socket setup, both loaders and the API ad. It
        // turns actions 1002 and 1003 into close, 1004 into shown and 1005 into click.
        CallBackForAdAction callBackForAdAction = new CallBackForAdAction() {
            final AdStatHelper adStatHelper = AdStatHelper.getInstance();

            // Scoped to this callback instance, so the click statistic is sent at most once per
            // cycle even if the user clicks several times.
            boolean adClickOnce = false;

            @Override
            public void onRemember() {
                Log.d(logTag, "onRemember: ");
                // Stores the current time as this position's last show time, which the next
                // frequency check reads.
                rememberInterstitialTime(insertPosition);
            }

            // Status 2 is set only when a listener is present to be told.
            private void notifyAdClosed() {
                if (listener != null) {
                    insertStrategyStatus = 2;
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdDismiss() {
                // Cancels any pending forced close from a 1004 without listener, since the ad is
                // already gone.
                mainHandler.removeMessages(1);
                Log.d(logTag, "onAdDismiss: insertPosition = " + insertPosition
                        + ", adClickOnce = " + adClickOnce + ", bestParallelAdBean = " + bestParallelAdBean);
                // For example, a platform 70 ad that was clicked and then dismissed sends no
                // close. The same ad dismissed without a click notifies the listener 100 ms later.
                // Position 1 never notifies from here.
                if (insertPosition != 1) {
                    // 平台70的广告点击过后关闭时不再通知
                    if (bestParallelAdBean == null || bestParallelAdBean.getAdPlat()
                            != 70 || !adClickOnce) {
                        // Posted on the main handler, so the listener always gets onAdClosed on
                        // the main thread even if the dismiss came from another thread.
                        mainHandler.postDelayed(() -> notifyAdClosed(), 100);
                    }
                }
            }

            @Override
            public void onHandle(int action, Map<String, Object> adParam) {
                // adParam must carry an "adPlat" that parses as an int. A missing key becomes the
                // string "null", and parseInt then throws.
                int adPlat = Integer.parseInt(String.valueOf(adParam.get("adPlat")));
                String adId = String.valueOf(adParam.get("adId"));
                LogUtil.debug(logTag, "onHandle: " + adPlat + ", " + adId + ", " + action + ", "+ adClickOnce);
                // Platforms numbered 1000 and up are reported through AdStatHelper. That call
                // reads bestParallelAdBean, so a winner must already be set.
                if (adPlat >= 1000) {
                    adStatHelper.reportEvent(activity, action, adParam, insertPosition,
                            bestParallelAdBean.getIs_now());
                }
                switch (action) {
                    case 1002:
                    case 1003:
                        insertStrategyStatus = 2;
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                        break;
                    case 1004:
                        // A show marks the cycle finished for the caller. Without a listener, the
                        // manager schedules its own forced close after the configured jump time.
                        insertStrategyStatus = 2;
                        if (listener != null) {
                            listener.onAdShowing();
                        } else {
                            // 获得交叉广告跳转时间
                            long interstitialAdJumpTime = getInterstitialJumpTime();
                            // A stored jump time of 0 returns 0 ms, and no forced close is
                            // scheduled. A missing value returns the default 5000 ms.
                            if (interstitialAdJumpTime != 0) {
                                mainHandler.sendEmptyMessageDelayed(1, interstitialAdJumpTime);
                            }
                        }
                        // The timestamp is written as soon as the ad reports shown, before any
                        // lifecycle event.
                        onRemember();

                        // Watches the ad's own activity. For position 1 it closes the ad when a
                        // resume is flagged, and for other positions it relays the activity events
                        // to the listener.
                        ActivityTracker.ActivityLifecycleListener lifecycleListener = new ActivityTracker.ActivityLifecycleListener() {
                            @Override
                            public void onActivityCreated(Activity activity) {
                                LogUtil.debug(logTag, "onActivityCreated: " + activity);
                            }

                            @Override
                            public void onActivityStarted(Activity activity) {
                                LogUtil.debug(logTag, "onActivityStarted: " + activity);
                            }

                            @Override
                            public void onActivityResumed(Activity resumedActivity) {
                                LogUtil.debug(logTag, "onActivityResumed: " + ActivityResumeState.needCloseAd
                                        + ", " + resumedActivity.getComponentName().getClassName());
                                // Here the captured activity is the one passed to
                                // initInsertParallel, not resumedActivity. The close runs only if
                                // runTaskIfCurrent accepts that activity.
                                if (insertPosition == 1) {
                                    if (ActivityResumeState.needCloseAd) {
                                        ForegroundActionRunner.runTaskIfCurrent(
                                                activity, () -> closeAdView()
                                        );
                                    }
                                    // Runs on every resume of the tracked activity for position 1,
                                    // whether or not a close was needed.
                                    ActivityResumeState.reset();
                                } else {
                                    if (InterstitialAdManager.this.listener != null) {
                                        InterstitialAdManager.this.listener.onActivityShown(resumedActivity);
                                    }
                                }
                            }

                            @Override
                            public void onActivityPaused(Activity activity) {
                                LogUtil.debug(logTag, "onActivityPaused: "+ activity);
                                // Positions other than 1 only relay the event; nothing in the
                                // manager changes.
                                if (insertPosition != 1) {
                                    if (InterstitialAdManager.this.listener != null) {
                                        InterstitialAdManager.this.listener.onActivityPaused2(activity
                                        );
                                    }
                                }
                            }

                            @Override
                            public void onActivityStopped(Activity activity) {
                                LogUtil.debug(logTag, "onActivityStopped: "+ activity);
                                if (insertPosition != 1) {
                                    if (InterstitialAdManager.this.listener != null) {
                                        // adPlat is the value parsed in the onHandle call that
                                        // registered this listener, so the host learns which
                                        // platform's activity stopped.
                                        InterstitialAdManager.this.listener
                                                .onActivityStopped2(activity, adPlat);
                                    }
                                }
                            }

                            @Override
                            public void onActivityDestroyed(Activity activity) {
                                LogUtil.debug(logTag, "onActivityDestroyed: " + activity);
                                if (insertPosition != 1) {
                                    if (InterstitialAdManager.this.listener != null) {
                                        InterstitialAdManager.this.listener
                                                .onActivityDestroyed2(activity);
                                    }
                                }
                            }
                        };
                        // The listener is registered by activity class name only for platforms 31,
                        // 1 and 81. Other platforms get no lifecycle relay.
                        if (adPlat == 31) {
                            ActivityTracker.addListener("com.bytedance.sdk.openadsdk.stub" +
                                    ".activity.Stub_Standard_Portrait_Activity",
                                    lifecycleListener);
                        }
                        if (adPlat == 1) {
                            ActivityTracker.addListener("com.baidu.mobads.sdk.api.MobRewardVideoActivity",
                                    lifecycleListener);
                        }
                        if (adPlat == 81) {
                            ActivityTracker.addListener("com.alimm.tanx" +
                                    ".ui.ad.express.table.screen.TableScreenPortraitActivity",
                                    lifecycleListener);
                        }
                        break;
                    case 1005:
                        Log.d(logTag, "onHandle: ACTION_AD_CLICK");
                        // The click statistic goes out once per cycle, while onAdClicked below
                        // fires on every click.
                        if (!adClickOnce) {
                            JDAdAwakeStatisticUtil.INSTANCE.click(activity, adPlat, adId);
                            adClickOnce = true;
                        }
                        // Called for every click, including repeats after adClickOnce is set.
                        if (listener != null) {
                            listener.onAdClicked(adPlat, adId);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        BiReport.Companion.setAdPriceEnabled(false);
        // The socket is created and connected on a new thread. The method returns true before the
        // connection result is known, and a failed connect reports through onAdDismiss.
        new Thread(() -> initSocketClient(insertPosition, activity, callBackForAdAction)).start();
        return true;
    }

    /**
     * Configures the client with type "insert", type code 2 and the mapped position. Its listener
     * sets flags on the socket thread, then posts follow-up work through ThreadUtil.
     */
    private void initSocketClient(int insertPosition, Activity activity, CallBackForAdAction callBackForAdAction) {
        socketClient = new AdSocketClient();
        socketClient.setAdType("insert");
        socketClient.setAdTypeCode(2);
        // AdPositionMapper turns the internal position number into the socket's position value.
        socketClient.setAdPosition(AdPositionMapper.getAdPosition(insertPosition));
        socketClient.setListener(new AdSocketClient.AdSocketListener() {

            @Override
            public void onConnectSuccess() {
                LogUtil.debug(logTag, "OnSocketClientListener onConnectServerSuccess: ");
            }

            @Override
            public void onSdkAdList(List<ParallelAdBean> beans) {
                String pullType = socketClient.getPullType();
                LogUtil.debug(logTag, "OnSocketClientListener onAdSdkDone: pull_type = " + pullType);
                // Only "max" selects the new policy. Other pull types leave the flag unchanged,
                // and it is false after destroy.
                if (TextUtils.equals("max", pullType)) {
                    isNewPolicy = true;
                }

                // An empty or null list still records the load time. It then marks the SDK side
                // finished so checkAdResult can decide on the API bean alone.
                if (beans == null || beans.isEmpty()) {
                    AdStatisticUtil.INSTANCE.setInserLoadTime(AdStatisticUtil.INSTANCE.getAdPosition(insertPosition), sessionId);
                    ThreadUtil.post(()->handleEmptySdkAd(activity, callBackForAdAction));
                } else {
                    ThreadUtil.post(()->handleSdkAd(activity,insertPosition,  beans, callBackForAdAction));
                }
            }

            private void handleSdkAd(Activity activity,int insertPosition, List<ParallelAdBean> beans, CallBackForAdAction callBackForAdAction){
                loadSdkAd(activity, insertPosition, beans, callBackForAdAction);
            }

            private void handleEmptySdkAd(Activity activity, CallBackForAdAction callBackForAdAction){
                // Empty SDK results count as finished, with no SDK winner, so the price comparison
                // later falls through to the API bean.
                loadSdkFinish = true;
                checkAdResult(activity, callBackForAdAction);
            }

            @Override
            public void onSessionParsed() {
                LogUtil.debug(logTag, "OnSocketClientListener onGetSessionId: ");
                // Every later stat and log line of the cycle uses this session id.
                sessionId = socketClient.getAdTag();
                logTag = logTag + "-" + socketClient.getAdType() + "-" + socketClient.getAdPosition() + "-" + sessionId;
            }

            @Override
            public void onApiAdList(List<ParallelAdBean> apiList) {
                LogUtil.debug(logTag, "OnSocketClientListener onAdApiDone: ");
                // The list argument is not read here. checkAdResult later asks socketClient for
                // the highest-priced API bean.
                apiDone = true;
                ThreadUtil.post(()->handleApiDone(activity, callBackForAdAction));
            }

            private void handleApiDone(Activity activity, CallBackForAdAction callBackForAdAction){
               checkAdResult(activity, callBackForAdAction);
            }

            @Override
            public void onPullTimeOut() {
                LogUtil.debug(logTag, "OnSocketClientListener onTimeOut: ");
                // For example, if the API list has already arrived, apiDone is true and apiTimeOut
                // stays false. If not, the timeout is recorded as an API timeout.
                timeOutFinish = true;
                if (!apiDone) {
                    apiTimeOut = true;
                }
                ThreadUtil.post(()->handleTimeOut(activity, callBackForAdAction));
            }

            private void handleTimeOut(Activity activity, CallBackForAdAction callBackForAdAction){
                checkAdResult(activity, callBackForAdAction);
            }

            @Override
            public void onDisconnected() {
                LogUtil.debug(logTag, "OnSocketClientListener onDisconnect: ");
            }
        });
        // connect2 runs on the thread started by initInsertParallel, so the socket listener may
        // fire before this log line.
        boolean connect = socketClient.connect2(activity);
        Log.d(logTag, "initInsertParallel: connect=" + connect);

        // A failed connection goes through onAdDismiss. For positions other than 1 this tells the
        // listener the ad closed after 100 ms.
        if (!connect) {
            if (callBackForAdAction != null) {
                callBackForAdAction.onAdDismiss();
            }
        }
    }

    /**
     * 加载sdk广告，按拉取类型选择新并行或老并行策略
     */
    private void loadSdkAd(Activity activity, int insertPosition, List<ParallelAdBean> beans,
                           CallBackForAdAction callBackForAdAction) {
        // New policy sends all beans as one group to InsertAdParallelManager. Old policy groups
        // them with groupByArrayIndex and uses InsertParallelStrategy.
        LogUtil.debug(logTag, "loadSdkAd: isNewPolicy = " + isNewPolicy);
        if (isNewPolicy) {
            LogUtil.debug(logTag, "loadSdkAd: ad 新并行");
            // A fresh manager is built for every SDK list, replacing any earlier one without
            // destroying it here.
            insertAdParallelManager = new InsertAdParallelManager(activity);
            AdStatisticUtil.INSTANCE.setInserLoadTime(AdStatisticUtil.INSTANCE.getAdPosition(insertPosition), sessionId);
            AdStatisticUtil.uploadInsertAction(activity, AdStatisticUtil.INSTANCE.getAdPosition(insertPosition), sessionId, 1);
            List<List<ParallelAdBean>> multiAdList = new ArrayList<>();
            // The whole bean list becomes a single group, unlike the old policy's grouping.
            multiAdList.add(beans);
            insertAdParallelManager.loadAd(activity, InterstitialAdManager.this.insertPosition, () ->
                            loadNewPolicySdkAd(callBackForAdAction, activity), multiAdList
                    , socketClient);
        } else {
            LogUtil.debug(logTag, "loadSdkAd: ad 老并行");
            // An earlier old-policy strategy is destroyed before replacement, unless it is already
            // marked destroyed.
            if (insertParallelStrategy != null) {
                if (!insertParallelStrategy.destroyed) {
                    insertParallelStrategy.destroy();
                }
            }
            // The field is reassigned before init, so the completion runnable reads this new
            // instance.
            insertParallelStrategy = new InsertParallelStrategy();
            AdStatisticUtil.INSTANCE.setInserLoadTime(AdStatisticUtil.INSTANCE.getAdPosition(insertPosition), sessionId);
            // groupByArrayIndex splits the bean list into the groups the strategy loads.
            List<List<ParallelAdBean>> allAdsGrouped = socketClient.groupByArrayIndex(beans);
            boolean init = insertParallelStrategy.init(activity, InterstitialAdManager.this.insertPosition,
                    allAdsGrouped, socketClient, new Runnable() {

                @Override
                public void run() {
                    // destroy sets the field to null, so a completion arriving after destroy stops
                    // here.
                    if (insertParallelStrategy == null) {
                        Log.e(logTag, "loadSdkAd: insertParallelStrategy is null");
                        return;
                    }
                    bestSdkInsertAd = insertParallelStrategy.getBestAd();
                    bestSdkParallelAdBean = insertParallelStrategy.getBestParallelAdBean();
                    LogUtil.debug(logTag, "old loadSdkAd:结束 bestSDKSplashAd = " + bestSdkInsertAd + ", "
                            + "bestSDKParallelAdBean = " + bestSdkParallelAdBean);
                    // A finishing activity ends the flow without setting loadSdkFinish, so this
                    // path never triggers checkAdResult.
                    if (activity.isFinishing()) {
                        return;
                    }
                    // VIP or ad-free users drop any pending show. loadSdkFinish also stays false,
                    // so checkAdResult cannot decide for this cycle.
                    if (VipUtil.isVip(activity)
                            || AccountVipUtil.isVip(activity)
                            || VipUtil.isAdFree(activity)) {
                        InterstitialAdManager.this.showRequested = false;
                        return;
                    }

                    LogUtil.debug(logTag, "loadSdkAd: insertParallelStrategy = " + insertParallelStrategy
                            + ", showInterstitialAd = " + showRequested);
                    // The flag must be set before checkAdResult, which requires it.
                    loadSdkFinish = true;
                    checkAdResult(activity, callBackForAdAction);
                }
            });
            LogUtil.debug(logTag, "loadSdkAd: init = " + init);
            // When init returns false, neither the callback, the stat upload nor the load is
            // started here.
            if (init) {
                insertParallelStrategy.setCallBack(callBackForAdAction);
                AdStatisticUtil.uploadInsertAction(activity, AdStatisticUtil.INSTANCE.getAdPosition(insertPosition),
                        sessionId, 1);
                insertParallelStrategy.loadAd(activity, null);
            }
        }
    }

    private void loadNewPolicySdkAd(CallBackForAdAction callBackForAdAction, Activity activity) {
        // Copies the manager's winner into the SDK fields that checkAdResult compares against the
        // API bean.
        bestSdkInsertAd = insertAdParallelManager.getBestAd();
        bestSdkParallelAdBean = insertAdParallelManager.getBestParallelAdBean();
        Log.d(logTag, "new loadSdkAd:结束 bestSDKSplashAd = " + bestSdkInsertAd + ", "
                + "bestSDKParallelAdBean = " + bestSdkParallelAdBean);

        // The callback is attached before the finishing and VIP checks, so the manager can still
        // report actions even when no decision follows.
        insertAdParallelManager.setCallBack(callBackForAdAction);
        // The same early exits as the old policy apply: no loadSdkFinish, so no decision.
        if (activity.isFinishing()) {
            return;
        }
        if (VipUtil.isVip(activity)
                || AccountVipUtil.isVip(activity)
                || VipUtil.isAdFree(activity)) {
            InterstitialAdManager.this.showRequested = false;
            return;
        }

        LogUtil.debug(logTag, "loadSdkAd: insertAdParallelManager = " + insertAdParallelManager
                + ", showInterstitialAd = " + showRequested);
        loadSdkFinish = true;
        checkAdResult(activity, callBackForAdAction);
    }

    /**
     * 判断插屏的最优广告是api还是sdk的、
     */
    boolean hasCheckAdResult = false;
    /**
     * Synchronized and guarded by hasCheckAdResult, so only the first call that meets the
     * condition decides; calls from the SDK, API and timeout paths may all arrive. For example, if
     * the SDK finishes first while the API is pending and the 1030 factory exists, nothing happens
     * until the API result or the timeout arrives.
     */
    private synchronized void checkAdResult(Activity activity, CallBackForAdAction callBackForAdAction) {
        if (hasCheckAdResult) {
            Log.e(logTag, "checkAdResult: hasCheckAdResult");
            return;
        }
        LogUtil.debug(logTag, "checkAdResult: loadSdkFinish = " + loadSdkFinish
                + ", onAdApiDoneFinish = " + apiDone + ", onTimeOutFinish = " + timeOutFinish
                + ", hasCheckAdResult = " + hasCheckAdResult);
        // A null factory for 1030 means the API side is not awaited. A finished SDK load is then
        // enough.
        AvdsFactory adFactory = InitFactory.initAdFactory(activity, 1030);
        LogUtil.debug(logTag, "checkAdResult: zmAdFactory = " + adFactory);
        // hasCheckAdResult is set only inside this branch, so calls that come too early can retry
        // later.
        if (loadSdkFinish && (adFactory == null || apiDone || timeOutFinish)) {
            hasCheckAdResult = true;
            //广告并行拉取完毕获取api和sdk的最优广告去比较
            ParallelAdBean apiBean = socketClient.getApiHighestPriceParallelAdBean(activity);
            if (apiBean != null && bestSdkParallelAdBean != null) {
                // Ties go to the SDK. For example, SDK 500 against API 500 keeps the SDK ad, while
                // API 501 builds the API ad in loadBestInsertAd.
                if (bestSdkParallelAdBean.getPrice() >= apiBean.getPrice()) {
                    bestInsertAd = bestSdkInsertAd;
                    bestParallelAdBean = bestSdkParallelAdBean;
                } else {
                    loadBestInsertAd(activity, apiBean, callBackForAdAction);
                }
            } else if (apiBean != null) {
                // With no SDK winner, any API bean is used whatever its price.
                loadBestInsertAd(activity, apiBean, callBackForAdAction);
            } else {
                // With no API bean, the SDK result is taken even if it is null, which leads to the
                // failure report below.
                bestInsertAd = bestSdkInsertAd;
                bestParallelAdBean = bestSdkParallelAdBean;
            }
            // Status 1 marks that a decision was made, whether or not an ad exists.
            insertStrategyStatus = 1;
            // Either half missing counts as no winner. This includes an API bean whose platform
            // has no factory in loadBestInsertAd.
            if (bestInsertAd == null || bestParallelAdBean == null) {
                LogUtil.d(logTag, "checkAdResult:结果 无最优广告");
                BiReport.newInstance()
                        .putString("da_ad_position_new", AdCodeNames.getPositionName(insertPosition))
                        .putString("da_ad_type_new", "插屏广告")
                        .putString("da_ad_start_mode", AdStatHelper.isColdStart() ? "冷启动" : "热启动")
                        .putString("da_ad_pull_status", "广告拉取失败")
                        .putString("da_tag", sessionId)
                        .apply("da_ad_event_show");

            } else {
                LogUtil.debug(logTag, "checkAdResult: 产生最优广告: " + bestParallelAdBean);
                BiReport.newInstance()
                        .putString("da_ad_position_new", AdCodeNames.getPositionName(insertPosition))
                        .putString("da_ad_type_new", "插屏广告")
                        .putString("da_ad_start_mode", AdStatHelper.isColdStart() ? "冷启动" : "热启动")
                        .putString("da_ad_pull_status", "广告拉取成功")
                        .putInt("da_ad_plat", bestParallelAdBean.getAdPlat())
                        .putString("da_ad_id", bestParallelAdBean.getAdId())
                        .putInt("da_ad_price", bestParallelAdBean.getPrice())
                        .putString("da_tag", sessionId)
                        .putLong("da_ad_diff_load_time", socketClient.getElapsedTime())
                        .apply("da_ad_event_show");
            }

            // The probe report is sent only when the socket supplied a probe id. It includes the
            // chosen bean, the API list, cache-config use and the API timeout flag.
            if (!TextUtils.isEmpty(socketClient.getProbeId())) {
                AdDataReporter.getInstance().report(activity, socketClient.getProbeId(),
                        bestParallelAdBean,
                        socketClient.getApiAdList(),
                        socketClient.isUseCacheConfig(), apiTimeOut);
            }

            LogUtil.debug(logTag, "checkAdResult: " +
                    "bestInsertAd = " + bestInsertAd +
                    ", bestParallelAdBean = " + bestParallelAdBean +
                    ",  mInsertStrategyStatus = " + insertStrategyStatus);
            // A true showRequested here means a show was already requested, so the ad is shown
            // now. Otherwise the ad waits for a later showInterstitialAd call. With no ad, the
            // listener gets onAdLoaded with a null ad.
            if (bestInsertAd != null) {
                // Action 2 is uploaded once a winner exists, before any show, whether or not a
                // show is pending.
                AdStatisticUtil.uploadInsertAction(activity, AdStatisticUtil.INSTANCE.getAdPosition(insertPosition),
                        sessionId, 2);
                Log.d(logTag, "checkAdResult: showInterstitialAd = " + showRequested);
                if (showRequested) {
                    showInterstitialAd(activity);
                }
            } else if (listener != null){
                // The listener is told loading ended with no ad. The bean argument may still be
                // non-null if only the ad object is missing.
                listener.onAdLoaded(bestParallelAdBean, null);
            }
        }
    }

    private void loadBestInsertAd(Activity activity, ParallelAdBean apiBean,
                                  CallBackForAdAction callBackForAdAction) {
        // The bean and time are recorded before the factory lookup, so they change even when no
        // factory exists for the platform.
        bestParallelAdBean = apiBean;
        bestAdTime = System.currentTimeMillis();
        String adPlatId = apiBean.getAdId();
        int adPlat = apiBean.getAdPlat();
        // The factory is looked up by the bean's platform. Without one, no ad is built and
        // showApiAd stays false.
        AvdsFactory factory = InitFactory.initAdFactory(activity, adPlat);
        if (factory != null) {
            factory.setAd_source(adPlat);
            // Type 2 matches the type code given to the socket client. The result is cast to
            // InterstitialAvd.
            bestInsertAd = (InterstitialAvd) factory.getAD(2);

            Map<String, Object> adParam = new HashMap<>();
            adParam.put("adId", adPlatId);
            adParam.put("adPlat", adPlat);
            adParam.put("oaid", DualaidApkInfoUser.getOAID(activity));
            // The position, the shake config map and the bean are handed over together with
            // adParam before the ad is loaded.
            AdConfigUtil.scheduleInsertAdMapWithShakeBean(apiBean, insertPosition, AdConfigUtil.getShakeBeanMap(activity), adParam);
            // The wrapper enriches each action map before passing it to the shared callback. For
            // example, a competing ad priced 800 that reports 1004 gets win_price 800; every
            // action gets price_param and the session tag.
            bestInsertAd.onApiLoadSuccess(activity, apiBean.getAdData(), new AvdParallelCallBack() {
                @Override
                public void onAdHandle(int action, Map<String, Object> hashMap) {
                    super.onAdHandle(action, hashMap);
                    LogUtil.debug(logTag, "onApiLoadSuccess onAdHandle: action = " + action + ", bestParallelAdBean = " + bestParallelAdBean);
                    // win_price is added only for shown events of competing ads with a real price;
                    // a price of -1 is skipped.
                    if (1004 == action
                            && bestParallelAdBean.isCompeteAd()
                            && bestParallelAdBean.getPrice() != -1) {
                        hashMap.put("win_price", bestParallelAdBean.getPrice());
                    }
                    // price_param is added to every action, including clicks and closes.
                    hashMap.put("price_param", bestParallelAdBean.getPrice());
                    hashMap.put("tag", sessionId);
                    if (callBackForAdAction != null) {
                        callBackForAdAction.onHandle(action, hashMap);
                    }
                }

                @Override
                public void onAdDismissed() {
                    super.onAdDismissed();
                    LogUtil.debug(logTag, "onApiLoadSuccess onAdDismissed: ");
                    if (callBackForAdAction != null) {
                        callBackForAdAction.onAdDismiss();
                    }
                }
            }, null, adParam);
            // Set last so showInterstitialAd routes to the API ad only when one was actually
            // built.
            showApiAd = true;
        }
    }

    /**
     * 展示插屏广告
     *
     * @param activity
     */
    public void showInterstitialAd(Activity activity) {
        // May be called before the best ad is chosen. When no ad is ready, showRequested is
        // set true as a pending request, and checkAdResult calls back here once an ad exists.
        // Routing follows how the ad was loaded: showApiAd means the API ad, otherwise the new or
        // old parallel loader is used.
        Log.d(logTag, "showInterstitialAd: context = " + activity
                + ", showInterstitialAd = " + showRequested
                + ", hasShowAd = " + adShown);
        // VIP, ad-free or an ad already shown clears the pending request and returns. No cache
        // clearing is scheduled on this path.
        if (VipUtil.isVip(activity)
                || AccountVipUtil.isVip(activity)
                || VipUtil.isAdFree(activity)
                || adShown) {
            showRequested = false;
            return;
        }
        Log.d(logTag, "showInterstitialAd: showApiAd = " + showApiAd + ", "
                + Thread.currentThread().getName() + ", isNewPolicy = " + isNewPolicy);

        // Only logged; the method carries on, and the BiReport block below skips itself when the
        // bean is null.
        if (bestParallelAdBean == null) {
            Log.e(logTag, "showInterstitialAd: bestParallelAdBean is null, please check code!!!");
        }

        // The API route shows the built ad directly. Otherwise the new-policy manager is used when
        // present, falling back to the old strategy.
        if (showApiAd) {
            if (bestInsertAd != null) {
                AdStatisticUtil.INSTANCE.uploadInsertShow(activity);
                //报统一漏斗
                if (bestParallelAdBean != null) {
                    BiReport.newInstance()
                            .putString("da_ad_position_new", AdCodeNames.getPositionName(insertPosition))
                            .putString("da_ad_type_new", AdCodeNames.getTypeName(2))
                            .putString("da_ad_start_mode", AdStatHelper.isColdStart() ? "冷启动" : "热启动")
                            .putString("da_ad_pull_status", "广告即将展示")
                            .putInt("da_ad_plat", bestParallelAdBean.getAdPlat())
                            .putString("da_ad_id", bestParallelAdBean.getAdId())
                            .putInt("da_ad_price", bestParallelAdBean.getPrice())
                            .putString("da_tag", sessionId)
                            .putLong("da_ad_diff_load_time", socketClient.getElapsedTime())
                            .putLong("da_ad_diff_success_time", getElapsedSinceLoad())
                            .apply("da_ad_event_show");
                }


                // The API show has no result value, so adShown is set true unconditionally. The
                // loader routes store the value their showAd returns.
                bestInsertAd.showAd(null);
                showRequested = false;
                adShown = true;
                LogUtil.debug(logTag, "showInterstitialAd: showAd=" + adShown);
            } else {
                showRequested = true;
            }
        } else {
            // The new policy needs its manager. When the manager is null, the old-strategy branch
            // handles the call.
            if (isNewPolicy && insertAdParallelManager != null) {
                LogUtil.debug(logTag, "showInterstitialAd: bestInsertAd = " + bestInsertAd);
                if (bestInsertAd != null) {
                    boolean result = insertAdParallelManager.showAd(activity, null);
                    // The pending request is cleared even when showAd returns false, so a failed
                    // show is not retried by checkAdResult.
                    showRequested = false;
                    adShown = result;
                    LogUtil.debug(logTag, "initInsertParallel: showAd=" + result);
                } else {
                    showRequested = true;
                }
            } else {
                // With no strategy yet, the show becomes pending and checkAdResult will call back
                // here later.
                if (insertParallelStrategy != null) {
                    LogUtil.debug(logTag, "showInterstitialAd: bestInsertAd = " + bestInsertAd);
                    if (bestInsertAd != null) {
                        boolean result = insertParallelStrategy.showAd(null);
                        showRequested = false;
                        adShown = result;
                    } else {
                        showRequested = true;
                    }
                } else {
                    // Neither loader exists yet, for example before any SDK list arrives, so the
                    // show waits.
                    showRequested = true;
                }
            }
        }
        // 5秒后清理插屏缓存
        ThreadUtil.postDelayed(() -> clearInterstitialCache(), 5000);


        LogUtil.debug(logTag, "showInterstitialAd: showInterstitialAd = "
                + showRequested);
        // The listener hears onAdLoaded only after a successful show, with the shown bean and ad.
        if (adShown) {
            if (bestInsertAd != null) {
                Log.d(logTag, "showInterstitialAd: ad展示插屏");
            }
            if (listener != null) {
                listener.onAdLoaded(bestParallelAdBean, bestInsertAd);
            }
        }
        LogUtil.debug(logTag, "showInterstitialAd: showInterstitialAd = "
                + showRequested + ", hasShowAd = " + adShown);
    }

    private static void clearInterstitialCache() {
        InterstitialCacheManager.getInstance().clear();
    }

    /**
     * 获取进入广告详情页广告的时间, 获取不到，默认返回5s即5000ms
     */
    public long getInterstitialJumpTime() {
        // Config key is the position's pref prefix plus "interstitial_jump_time", stored in
        // seconds. For example, 8 gives 8000 ms, missing gives 5000 ms, and 0 gives 0.
        String configType = InitFactory.getPref("interstitial", insertPosition);
        SharedPreferences sharedPreferences = AppContextHolder.getContext().getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        // -1 is the missing-value marker, not a configurable value.
        int time = sharedPreferences.getInt(configType + "interstitial_jump_time", -1);
        LogUtil.debug(logTag, "getInterstitialAdJumpTime=" + time);
        // Only -1 is replaced; other negative numbers pass through multiplied by 1000.
        if (time == -1) {
            time = 5;
        }
        return time * 1000L;
    }

    /**
     * 销毁数据
     */
    public void destroy() {
        // Resets the flags that block the next cycle. loadSdkFinish and the completion flags are
        // reset in initInsertParallel instead.
        Log.d(logTag, "destroy: ");
        adShown = false;
        apiTimeOut = false;
        showRequested = false;
        isNewPolicy = false;
        showApiAd = false;
        // Required before the next cycle. Without it, checkAdResult would return early and never
        // choose a new winner.
        hasCheckAdResult = false;
        if (insertParallelStrategy != null) {
            insertParallelStrategy.destroy();
            insertParallelStrategy = null;
        }

        if (insertAdParallelManager != null) {
            insertAdParallelManager.destroy();
            insertAdParallelManager = null;
        }

        // The socket is destroyed but the reference kept, so code running after destroy still
        // finds the old client.
        if (socketClient != null) {
            socketClient.destroy();
        }
    }

    /**
     * 时间判断
     *
     * @param context
     * @return true 广告频控允许，false 不允许
     */
    public static boolean isInsertTimeOk(Context context) {
        // Position 1 is the default when no position is given.
        return isInsertTimeOkAt(context, 1);
    }

    public static boolean isInsertTimeOkAt(Context context, int insertPosition) {
        // No target package means the blacklist check is skipped.
        return isInsertTimeOkForApp(context, insertPosition, null);
    }
    public static boolean isInsertTimeOkForApp(Context context, int insertPosition, String dstPkg) {
        LogUtil.debug(timeLogTag, "getInsertTimeIsOk: start=" + insertPosition);
        // A null context falls back to the application context from AppContextHolder.
        if (context == null) {
            context = AppContextHolder.getContext();
        }
        BiReport.newInstance()
                .putString("da_ad_position_new", AdCodeNames.getPositionName(insertPosition))
                .putString("da_ad_type_new", "插屏广告")
                .putString("da_ad_pull_status", "频控判断开始")
                .putString("da_ad_start_mode", AdStatHelper.isColdStart() ? "冷启动" : "热启动")
                .apply("da_ad_event_show");
        // VIP, account VIP, ad-free or ads disabled in config all fail the check before any time
        // is read.
        boolean vip = VipUtil.isVip(context)
                || AccountVipUtil.isVip(context)
                || VipUtil.isAdFree(context);
        if (vip || !ConfigChecker.isAdEnabled(context)) {
            BiReport.newInstance()
                    .putString("da_ad_position_new", AdCodeNames.getPositionName(insertPosition))
                    .putString("da_ad_type_new", "插屏广告")
                    .putString("da_ad_pull_status", "频控不满足")
                    .putString("da_ad_start_mode", AdStatHelper.isColdStart() ? "冷启动" : "热启动")
                    .putString("da_ad_time_not_ok_reason", "VIP用户")
                    .apply("da_ad_event_show");
            return false;
        }

        // Positions 1 to 4 map to old-user type codes 4, 5, 6 and 9. Other positions keep 0 and
        // use the general old-user check.
        int adTypeCode = 0;
        switch (insertPosition) {
            case 1:
                adTypeCode = 4;
                break;
            case 2:
                adTypeCode = 5;
                break;
            case 3:
                adTypeCode = 6;
                break;
            case 4:
                adTypeCode = 9;
                break;
            default:
        }

        // Only users judged old may see the ad; a new user fails the check here.
        boolean checkOldMan;
        if (adTypeCode == 0) {
            checkOldMan = OldUserChecker.getInstance().isOldUser(context);
        } else {
            checkOldMan = OldUserChecker.getInstance().isOldUserForType(context, adTypeCode);
        }

        Log.d(timeLogTag, "getInsertTimeIsOk: checkOldMan = " + checkOldMan);
        // Each failing branch sends its own BiReport reason before returning false.
        if (!checkOldMan) {
            BiReport.newInstance()
                    .putString("da_ad_position_new", AdCodeNames.getPositionName(insertPosition))
                    .putString("da_ad_type_new", "插屏广告")
                    .putString("da_ad_pull_status", "频控不满足")
                    .putString("da_ad_start_mode", AdStatHelper.isColdStart() ? "冷启动" : "热启动")
                    .putString("da_ad_time_not_ok_reason", "新用户")
                    .apply("da_ad_event_show");
            return false;
        } else if (!TextUtils.isEmpty(dstPkg)){
            boolean blackList = AdConfigUtil.inBlackList(context, dstPkg, insertPosition, 1002);
            Log.d(timeLogTag, "onCreate: inBlackListInsert = " + blackList);
            if (blackList) {
                BiReport.newInstance()
                        .putString("da_ad_position_new", AdCodeNames.getPositionName(insertPosition))
                        .putString("da_ad_type_new", "插屏广告")
                        .putString("da_ad_pull_status", "频控不满足")
                        .putString("da_ad_start_mode", AdStatHelper.isColdStart() ? "冷启动" : "热启动")
                        .putString("da_ad_time_not_ok_reason", "广告黑名单应用")
                        .putString("da_pkg", dstPkg)
                        .apply("da_ad_event_show");
                return false;
            }
        }

        // "adSwitcher" holds the config, with time as the period in minutes and minInterTime as
        // the minimum gap in minutes. "adSwitcherTime" holds the last show timestamps.
        SharedPreferences sharedPreferences = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        SharedPreferences timePrefs = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        String configType = InitFactory.getPref("interstitial", insertPosition);
        // A missing period reads as -1, which means no ad at all.
        int time = sharedPreferences.getInt(configType + "time", -1);
        int miniTime = sharedPreferences.getInt(configType + "minInterTime", 0);

        long currentTimeMillis = System.currentTimeMillis();

        // Same key scheme as rememberInterstitialTime. For example, position 1 uses
        // "last_interstitial_time" and position 3 uses "last_interstitial_time_3".
        String interPrefKey = "last_interstitial_time";
        if (insertPosition != 1) {
            interPrefKey = interPrefKey + "_" + insertPosition;
        }
        long last_interTime = timePrefs.getLong(interPrefKey, 0);
        // Only logged; the decision uses isFrequencyReady and the cross-position check below.
        long diff = Math.abs(currentTimeMillis - last_interTime);
        LogUtil.debug(timeLogTag, "sp1 time:" + time +
                "  2 difftime:" + diff +
                "  2 lasttime:" + last_interTime);
        boolean timeisOK;
        // Order matters: the -1 period rejects first, and a position never shown passes before any
        // period math.
        if (time == -1) {
            //每次不出广告
            LogUtil.debug(timeLogTag, "isReady: every time no ad");
            timeisOK = false;
        } else if (last_interTime == 0) {
            // 广告首次展示，频控满足
            timeisOK = true;
        } else  {
            // The remaining case, a configured period and an earlier show, uses the period anchor
            // logic.
            timeisOK = isFrequencyReady(context, time, last_interTime, miniTime, insertPosition);
        }
        Log.d(timeLogTag, "getInsertTimeIsOk: timeIsOk=" + timeisOK);

        // Applies the minimum gap across positions. Position 1 looks at 2, 3 and 4; positions 2
        // and 3 look at 1 and 4; position 4 looks at 2, 3 and 1. A missing timestamp reads as 0,
        // giving a huge gap that never blocks.
        long diffMinimal = 0;
        String apkDrawInterPrefKey = "last_interstitial_time" + "_4";
        long apkDrawInterstitialLastTime = timePrefs.getLong(apkDrawInterPrefKey, 0L);
        long interstitialLastTime = timePrefs.getLong("last_interstitial_time", 0L);

        // Positions outside 1 to 4 leave diffMinimal at 0. Any positive miniTime then fails them,
        // while miniTime 0 passes.
        switch (insertPosition) {
            case 1:
                diffMinimal = Math.min(getMinInterstitialElapsed(timePrefs),
                        Math.abs(currentTimeMillis - apkDrawInterstitialLastTime));
                break;
            case 3:
            case 2:
                Log.d(timeLogTag, "getInsertTimeIsOk: interstitialLastTime=" + interstitialLastTime);
                diffMinimal = Math.min(Math.abs(currentTimeMillis - interstitialLastTime),
                        Math.abs(currentTimeMillis - apkDrawInterstitialLastTime));
                break;
            case 4:
                diffMinimal = Math.min(getMinInterstitialElapsed(timePrefs),
                        Math.abs(currentTimeMillis - interstitialLastTime));
                break;
            default:
        }

        // miniTime is in minutes and can override an earlier pass, including a first show. For
        // example, miniTime 3 means 180000 ms; a show at another position 2 minutes ago gives
        // 120000, so the check fails.
        if (diffMinimal < miniTime * 60 * 1000L) {
            timeisOK = false;
        }
        LogUtil.debug(timeLogTag, "end getInsertTimeIsOk = " + timeisOK
                + ", miniTime = " + miniTime + ", " + diffMinimal
                + ", " + currentTimeMillis);
        if (timeisOK) {
            BiReport.newInstance()
                    .putString("da_ad_position_new", AdCodeNames.getPositionName(insertPosition))
                    .putString("da_ad_type_new", "插屏广告")
                    .putString("da_ad_pull_status", "频控满足")
                    .putString("da_ad_start_mode", AdStatHelper.isColdStart() ? "冷启动" : "热启动")
                    .apply("da_ad_event_show");
        } else {
            BiReport.newInstance()
                    .putString("da_ad_position_new", AdCodeNames.getPositionName(insertPosition))
                    .putString("da_ad_type_new", "插屏广告")
                    .putString("da_ad_pull_status", "频控不满足")
                    .putString("da_ad_start_mode", AdStatHelper.isColdStart() ? "冷启动" : "热启动")
                    .putString("da_ad_time_not_ok_reason", "频控时间未到")
                    .apply("da_ad_event_show");
        }
        return timeisOK;
    }

    /**
     * 计算距快捷方式插屏与应用内插屏上次展示时间中较短的间隔
     * @param sharedPreferences
     * @return
     */
    private static long getMinInterstitialElapsed(SharedPreferences sharedPreferences) {
        // Covers positions 2 and 3 only. Math.abs keeps the gap positive even if a stored time is
        // after the current clock.
        String interPrefKey = "last_interstitial_time";
        String appInterPrefKey = interPrefKey + "_2";
        String shortcutInterPrefKey = interPrefKey + "_3";
        long shortcutInterstitialLastTime = sharedPreferences.getLong(shortcutInterPrefKey, 0L);
        long appInterstitialLastTime = sharedPreferences.getLong(appInterPrefKey, 0L);
        long currentTimeMillis = System.currentTimeMillis();

        Log.d(timeLogTag, "shortcutInterstitialLastTime = " + shortcutInterstitialLastTime
                + ", appInterstitialLastTime = " + appInterstitialLastTime);

        // A position never shown gives a gap of about the whole current time, so it never limits
        // the result.
        long shortcutDiff = Math.abs(currentTimeMillis - shortcutInterstitialLastTime);
        long appDiff = Math.abs(currentTimeMillis - appInterstitialLastTime);

        return Math.min(shortcutDiff, appDiff);
    }

    /**
     * 记录插屏展示时间
     */
    public static void rememberInterstitialTime(int insertPosition) {
        // Position 1 uses the plain key, and other positions add "_<position>", matching the reads
        // in isInsertTimeOkForApp.
        LogUtil.debug(timeLogTag, "rememberInterstitialTime: " + insertPosition);
        SharedPreferences sharedPreferences = AppContextHolder.getContext()
                .getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);

        long currentTimeMillis = System.currentTimeMillis();
        String interPrefKey = "last_interstitial_time";
        if (insertPosition != 1) {
            interPrefKey = interPrefKey + "_" + insertPosition;
        }
        // apply() writes to disk asynchronously, but a later read through SharedPreferences sees
        // the new value right away.
        sharedPreferences.edit().putLong(interPrefKey, currentTimeMillis).apply();
    }

    /**
     * @param context
     * @param time    间隔时间
     * @param last_interTime 上次展示的时间
     * @param miniTime 最小限制的时间
     * @param insertPosition 插屏位置
     * @return
     */
    public static boolean isFrequencyReady(Context context,
                                           int time, long last_interTime,
                                           int miniTime,
                                           int insertPosition) {
        // Period mode: time is a period in minutes, anchored at the first use. The anchor moves in
        // whole periods past the last show, and the ad is ready once the clock passes the next
        // slot with the minimum gap met. For example, with anchor 10:00, period 30 and last show
        // 10:40, the next slot is 11:00; 10:55 fails and 11:05 passes when miniTime is 5.
        LogUtil.debug(timeLogTag, "isReady: " + time + ", " + last_interTime + ", " + miniTime);
        // Period 0 means show every time, and -1 means never; both skip the stored anchor.
        if (time == 0) {
            Log.d(timeLogTag, "isReady: every time show interstitial");
            return true;
        }
        if (time == -1) {
            Log.d(timeLogTag, "isReady: every time no ad");
            return false;
        }
        // These keys live in the config preferences, not in the timestamp file used by the
        // callers.
        SharedPreferences sharedPreferences = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        String isUsedKey = "is_interstitial_used";
        String lastKey = "interstitial_start_time";
        String lastPeriodKey = "interstitial_last_period";
        // Position 1 uses the plain keys, and other positions add "_<position>" to all three.
        if (insertPosition != 1) {
            lastKey = lastKey + "_" + insertPosition;
            lastPeriodKey = lastPeriodKey + "_" + insertPosition;
            isUsedKey = isUsedKey + "_" + insertPosition;
        }
        // On first use the current time becomes the anchor. The in-memory value is visible to the
        // read below even though apply() is asynchronous.
        boolean isUsed = sharedPreferences.getBoolean(isUsedKey, false);
        if (!isUsed) {
            // 记录首次使用的时间戳
            sharedPreferences.edit().putBoolean(isUsedKey, true)
                    .putLong(lastKey, System.currentTimeMillis())
                    .apply();
        }
        // A missing anchor reads as 0, and with a 0 anchor the method returns false at the end.
        long start_interTime = sharedPreferences.getLong(lastKey, 0);
        // 上次使用展示的频率
        int lastPeriod = sharedPreferences.getInt(lastPeriodKey, 0);
        // The stored period is updated to the current config, but this call still computes with
        // the previous one. For example, if 30 was stored and the config is now 60, 60 is saved
        // and this check uses 30.
        if (lastPeriod != time) {
            sharedPreferences.edit().putInt(lastPeriodKey, time).apply();
        }
        //初始化赋值lastPeriod为当前的频率
        if (lastPeriod == 0) {
            // With no stored period yet, the current period is used for the step size.
            lastPeriod = time;
        }
        long currentTimeMillis = System.currentTimeMillis();
        Log.v(timeLogTag, "cur minus start>>>>" + (currentTimeMillis - start_interTime) / (60 * 1000L));

        Log.d(timeLogTag, "isReady: " + currentTimeMillis + ", "
                + last_interTime + ", " + start_interTime + ", 60000");
        // Without a positive anchor the position is never ready.
        if (start_interTime > 0) {
            // The last show happened before the anchor, for example a show recorded before the
            // anchor was first set.
            if (last_interTime < start_interTime) {
                boolean enableTime = currentTimeMillis >= start_interTime
                        && (currentTimeMillis - last_interTime >= miniTime * 60 * 1000L);

                // In the normal case, with the clock at or after the last show, readiness is
                // enableTime: clock past the anchor and minimum gap met. The anchor is moved only
                // when the last show lies at least miniTime ahead of the clock.
                if (currentTimeMillis >= last_interTime
                        || last_interTime - currentTimeMillis < miniTime * 60 * 1000L) {
                    return enableTime;
                }
                // 当前时间在上次展示时间之前，将频控起始时间前移到当前时间之前
                long count = (start_interTime - currentTimeMillis) / (lastPeriod * 60 * 1000L);
                // Shifts the anchor to a slot at or before the current time. For example, anchor
                // 12:00, now 10:10 and period 30 give count 3, so the anchor becomes 12:00 minus 4
                // periods, which is 10:00.
                long nearestTime = start_interTime - (count + 1) * lastPeriod * 60 * 1000L;

                sharedPreferences.edit().putLong(lastKey, nearestTime).apply();
                return true;

            } else {
                // The last show lies at least miniTime ahead of the clock. The anchor is moved
                // back below the clock if needed, and the check passes.
                if (currentTimeMillis < last_interTime
                        && last_interTime - currentTimeMillis >= miniTime * 60 * 1000L) {
                    //上次展示时间在当前时间之后，本终端时间异常
                    if (currentTimeMillis < start_interTime) {
                        // Same shift as above, applied only when the clock is also before the
                        // anchor.
                        long count = (start_interTime - currentTimeMillis) / (lastPeriod * 60 * 1000L);
                        long nearestTime = start_interTime - (count + 1) * lastPeriod * 60 * 1000L;

                        sharedPreferences.edit().putLong(lastKey, nearestTime).apply();
                    }
                    return true;

                } else {
                    // 调整频控起始时间
                    long count = (last_interTime - start_interTime)
                            / (lastPeriod * 60 * 1000L) + 1;
                    // The next slot strictly after the last show. For example, anchor 10:00,
                    // period 30 and last 10:40 give count 2, so the slot is 11:00, which is then
                    // stored as the new anchor.
                    long nearestTime = count * lastPeriod * 60 * 1000L + start_interTime;

                    Log.v(timeLogTag, "nearest minus last>>>>" + ((nearestTime - last_interTime) / (60 * 1000L)));
                    sharedPreferences.edit().putLong(lastKey, nearestTime).apply();

                    // Both the slot and the minimum gap must be passed. For example, a slot of
                    // 11:00 with the clock at 11:02 still fails if the last show was only 1 minute
                    // ago and miniTime is 5.
                    if (currentTimeMillis > nearestTime) {
                        // 当前时间大于频控起始时间，间隔时间满足
                        if (currentTimeMillis - last_interTime >= miniTime * 60 * 1000L) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        // Reached only when the anchor is not positive.
        return false;
    }

    /**
     * 处理交叉广告跳转的逻辑
     */
    public boolean closeJumpAd(InterstitialAvd adDetail) {
        // Returns true when something was closed. Null input returns false, as does any exception
        // during the attempt.
        Log.d(logTag, "handleInterstitialJumpAd: " + adDetail);
        if (adDetail == null) {
            return false;
        }
        boolean result = false;
        try {
            // The platform comes from the ad's root factory, not from the chosen bean.
            int adSource = adDetail.rootFactory.getAdPlatId();
            Log.d(logTag, "handleInterstitialJumpAd: adSource = " + adSource);
            // Platforms 31 and 81 show their ads in their own activities, so those are found among
            // tracked activities and finished. Other platforms close through closeAd.
            if (adSource == 31 || adSource == 81) {
                for (Activity activity : ActivityTracker.getActivities()) {
                    ComponentName componentName = activity.getComponentName();
                    String className = componentName.getClassName();
                    Log.d(logTag, "handleInterstitialJumpAd: activity=" + className
                            + ", " + activity);
                    if (TextUtils.equals("com.bytedance.sdk.openadsdk.stub" +
                                    ".activity.Stub_Standard_Portrait_Activity",
                            className) ||
                            TextUtils.equals("com.alimm.tanx" +
                                    ".ui.ad.express.table.screen.TableScreenPortraitActivity",
                                    className)) {
                        activity.finish();
                        result = true;
                    }
                }
            }else {
                // Any other platform relies on the ad's own closeAd result.
                result = adDetail.closeAd();
            }
        } catch (Exception e) {
            // An exception after some activities were finished still returns true, since result
            // was already set.
            e.printStackTrace();
        }
        return result;
    }

    public void onResume() {
        // Forwards host lifecycle to the current winner, if any; the last winner stays set after
        // destroy.
        if (bestInsertAd != null) {
            bestInsertAd.onResume();
        }
    }

    public void onPause() {
        if (bestInsertAd != null) {
            bestInsertAd.onPause();
        }
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public long getElapsedSinceLoad() {
        // Time since the API winner was created. It feeds the da_ad_diff_success_time field when
        // the API ad is shown.
        return Math.abs(System.currentTimeMillis() - bestAdTime);
    }
}
