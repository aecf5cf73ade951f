/*
 * Loads one splash ad per request by letting SDK bidding and socket-delivered API ads compete,
 * then hands the winner to the caller. loadSplash resets the per-load state and opens an
 * AdSocketClient on a background thread. The socket listener sends SDK lists either to SdkAdLoader
 * (new mode, when the pull type is "max") or to an AdParallelStrategy (old mode), and records when
 * API lists and timeouts arrive. The SDK, API and timeout paths all call the synchronized
 * checkAdResult, which compares prices once per load, reports the outcome and calls LoadCallBack
 * with the chosen ad or null. showAd later displays the API ad itself or passes the call to
 * whichever SDK loader was used, and destroy clears everything so the instance can load again.
 */
package com.android.app.content.avds.splash

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import com.android.app.content.avds.AdConfigUtil
import com.android.app.content.avds.AdStatisticUtil
import com.android.app.content.avds.AvdParallelCallBack
import com.android.app.content.avds.CallBackForAdAction
import com.android.app.content.avds.InitFactory
import com.android.app.content.avds.SplashAvd
import com.android.app.content.avds.manager.AdManager
import com.android.app.content.avds.socket.AdDataReporter
import com.android.app.content.avds.socket.AdPositionMapper
import com.android.app.content.avds.socket.AdSocketClient
import com.android.app.content.avds.stat.names.AdCodeNames
import com.android.app.content.avds.strategy.AdParallelStrategy
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.info.NetworkInfoUtil
import com.galtenor.kxqp.splash.bean.ParallelAdBean
import com.galtenor.kxqp.util.ThreadUtil
import com.melsanor.dzang.about.ChannelFlags
import com.melsanor.dzang.util.LogUtil
import kotlin.math.abs

/**
 * Open so that subclasses can extend destroy. All load state lives in fields shared by the socket
 * thread and posted tasks, so one instance handles one load at a time.
 */
open class SplashLoadManager {

    /** SDK 中最优的广告  */
    var sdkSplashAd: SplashAvd? = null
        private set

    /** SDK 广告数据  */
    private var sdkParallelAdBean: ParallelAdBean? = null

    /** 最终选出的广告  */
    var bestSplashAd: SplashAvd? = null
        private set

    /** 最终选出的广告数据  */
    var bestParallelAdBean: ParallelAdBean? = null
        private set
    /**
     * Old-mode SDK strategy, chosen in loadSdkAd only when hasNewConfig is false. showAd and
     * setCallBackForAdAction consult it only in that mode.
     */
    private var adParallelStrategy: AdParallelStrategy<SplashAvd>? = null
    /**
     * New-mode SDK loader. Each loadSplash creates a fresh one, and it is used when hasNewConfig
     * is true.
     */
    private var sdkAdLoader: SdkAdLoader? = null
    /**
     * Set only when the pull times out before any API list has arrived. It is passed on to
     * AdDataReporter and cleared by loadSplash and destroy.
     */
    var timedOut = false
    /**
     * Created in startSocketLoad on the background thread, so it stays null until that thread
     * runs.
     */
    var adSocketClient: AdSocketClient? = null
        private set

    /**
     * api 广告加载是否结束
     */
    private var onAdApiDone = false

    /**
     * sdk loaded是否结束
     */
    private var loadSdkFinish = false
    /**
     * Set on any pull timeout, unlike timedOut. It lets checkAdResult decide without API results.
     */
    private var onTimeOutFinish = false
    /**
     * True once loadApiAd has prepared an API ad; showAd then shows bestSplashAd directly instead
     * of asking an SDK loader.
     */
    private var showApiAd = false
    /**
     * Selects new or old SDK mode. loadSplash does not reset it; only destroy clears it, and the
     * next "max" pull sets it again.
     */
    var hasNewConfig = false
    /**
     * Stamped by loadApiAd; getElapsedTime measures from it to the show event.
     */
    private var requestTime: Long = 0
    /**
     * Makes checkAdResult decide at most once until loadSplash or destroy clears it.
     */
    private var hasCheckAdResult = false
    /**
     * Read when each API ad event fires, so a callback set after loading still receives later
     * events.
     */
    private var callBackForAdAction: CallBackForAdAction? = null

    /**
     * Extended with ad type, position and user tag once the socket session is parsed.
     */
    var logTag: String = "SplashLoadManagerForProbe"

    /**
     * Set from splashPosition in loadSplash: 1 gives MAIN, 2 APP, 3 SHORT and 4 HOME. Any other
     * value keeps the previous position.
     */
    var adPosition = AdStatisticUtil.AD_POSITION.OTHER
        private set

    /**
     * Stays "#" until onSessionParsed copies the socket client's adTag into it.
     */
    var userTag = "#"

    /**
     * -1 means no load is active; destroy restores it.
     */
    private var splashPosition = -1

    init {
        Log.d(logTag, "init: $this")
    }

    /**
     * Milliseconds from loadApiAd to now. abs keeps the value non-negative if the wall clock moves
     * backwards.
     */
    fun getElapsedTime(): Long {
        return abs(System.currentTimeMillis() - requestTime)
    }

    /**
     * With no network and a non-null callback, it reports null, tears down and returns. Otherwise
     * it resets state and starts the socket load off the calling thread.
     */
    fun loadSplash(context: Context, splashPosition: Int, callBack: LoadCallBack?) {
        val networkConnected = NetworkInfoUtil.isNetworkConnected(context)
        Log.d(logTag,
            "loadSplash: splashPosition = $splashPosition, networkConnected = $networkConnected")
        if (!networkConnected) {
            Log.e(logTag, "loadSplash: no network")
            if (callBack != null) {
                callBack.call(null)
                destroy()
                return
            }
        }
        // Clears every flag that checkAdResult reads, so a reused instance starts a fresh
        // decision.
        sdkAdLoader = SdkAdLoader(context)
        hasCheckAdResult = false
        timedOut = false
        loadSdkFinish = false
        onAdApiDone = false
        onTimeOutFinish = false
        showApiAd = false
        sdkSplashAd = null
        sdkParallelAdBean = null
        this.splashPosition = splashPosition
        when (splashPosition) {
            1 -> this.adPosition = AdStatisticUtil.AD_POSITION.MAIN
            2 -> this.adPosition = AdStatisticUtil.AD_POSITION.APP
            3 -> this.adPosition = AdStatisticUtil.AD_POSITION.SHORT
            4 -> this.adPosition = AdStatisticUtil.AD_POSITION.HOME
            else -> {}
        }
        // connect2 runs on this new thread. The listener hops back through ThreadUtil.post before
        // touching the load flow.
        Thread { startSocketLoad(splashPosition, context, callBack) }.start()
    }

    /**
     * Configures the client for splash type code 4, the same code used later with getAD(4) and
     * getTypeName(4), then registers the listener before connecting.
     */
    private fun startSocketLoad(splashPosition: Int, context: Context, callBack: LoadCallBack?) {
        adSocketClient = AdSocketClient()
        adSocketClient!!.adType = "splash"
        adSocketClient!!.setAdTypeCode(4)
        adSocketClient!!.adPosition = AdPositionMapper.getAdPosition(splashPosition)

        adSocketClient!!.setListener(object : AdSocketClient.AdSocketListener {
            override fun onConnectSuccess() {
                LogUtil.log(logTag, "OnSocketClientListener onConnectServerSuccess: ")
            }

            // Runs before the ad lists, so later log lines and reports carry the session's tag.
            override fun onSessionParsed() {
                LogUtil.log(logTag, "OnSocketClientListener onGetSessionId: $adSocketClient")
                userTag = adSocketClient!!.adTag
                logTag += "-" + adSocketClient!!.adType + "-" + adSocketClient!!
                    .adPosition + "-" + userTag
                LogUtil.log(logTag,
                    "onGetSessionId: " + adSocketClient!!.adType + ", " + adSocketClient!!
                        .adPosition)
            }

            override fun onSdkAdList(list: List<ParallelAdBean>) {
                LogUtil.log(logTag, "OnSocketClientListener onAdSdkDone: " + list.size)
                LogUtil.log(logTag, "loadSdkAd: pull_type = " + adSocketClient?.pullType)
                // hasNewConfig is set before loadSdkAd is posted, so loadSdkAd sees the right
                // mode.
                if (TextUtils.equals(adSocketClient?.pullType, "max")) {
                    hasNewConfig = true
                }
                warmUp(context, splashPosition)
                // With an empty SDK list there is nothing to load. The SDK side counts as finished
                // at once, and the decision rests on API ads alone.
                if (list.isEmpty()) {
                    AdStatisticUtil.setSplashLoadTime(adPosition, userTag)
                    ThreadUtil.post {
                        loadSdkFinish = true
                        checkAdResult(context, callBack)
                    }
                } else {
                    // Posted so that loading starts on ThreadUtil's thread rather than the socket
                    // thread.
                    ThreadUtil.post { loadSdkAd(context, splashPosition, list, callBack) }
                }
            }

            // Only the done flag is set here; checkAdResult later reads the best API bean back
            // from the socket client.
            override fun onApiAdList(list: List<ParallelAdBean>) {
                LogUtil.log(logTag, "OnSocketClientListener onAdApiDone: " + list.size)
                onAdApiDone = true
                ThreadUtil.post { checkAdResult(context, callBack) }
            }

            // A timeout after the API list has arrived leaves timedOut false but still lets
            // checkAdResult finish.
            override fun onPullTimeOut() {
                LogUtil.log(logTag, "OnSocketClientListener onTimeOut: ")
                onTimeOutFinish = true
                if (!onAdApiDone) {
                    timedOut = true
                }
                ThreadUtil.post { checkAdResult(context, callBack) }
            }

            override fun onDisconnected() {
                LogUtil.log(logTag, "OnSocketClientListener onDisconnect: ")
            }
        })
        val connect = adSocketClient!!.connect2(context)
        LogUtil.log(logTag, "loadSplash: connect = $connect")
        // When connect2 fails, no listener callback will finish the load, so it ends through
        // errorOut with a null ad.
        if (!connect) {
            ThreadUtil.post { errorOut(callBack) }
        }
    }

    /**
     * Synchronized because posted tasks and SDK-loader callbacks can both reach it. If SDK loading
     * is finished but API ads are pending, no timeout has come and factory 1030 exists, it returns
     * without setting the guard, so a later call can still decide.
     */
    @Synchronized
    private fun checkAdResult(context: Context, callBack: LoadCallBack?) {
        if (hasCheckAdResult) {
            Log.e(logTag, "checkAdResult: hasCheckAdResult")
            return
        }
        LogUtil.log(logTag, "checkAdResult: loadSdkFinish: " + loadSdkFinish + ", onAdApiDoneFinish: " + onAdApiDone + ", onTimeOutFinish: " + onTimeOutFinish + ", hasCheckAdResult: " + hasCheckAdResult)
        val zmAdFactory = InitFactory.initAdFactory(context, 1030)
        LogUtil.log(logTag, "checkAdResult: zmAdFactory = $zmAdFactory")
        // For example: SDK finished plus API done gives a decision; SDK finished with only a
        // timeout also gives one; SDK still loading never does.
        if (loadSdkFinish && (zmAdFactory == null || onAdApiDone || onTimeOutFinish)) {
            hasCheckAdResult = true
            LogUtil.log(logTag, "checkAdResult: bestSplash = $sdkSplashAd")
            // When the socket client is null, the best fields keep whatever the SDK callbacks left
            // in them.
            adSocketClient?.let { socketClient ->
                val parallelAdBean = socketClient.getApiHighestPriceParallelAdBean(context)
                if (parallelAdBean != null) {
                    if (sdkParallelAdBean != null) {
                        // Ties go to the SDK. An SDK price of 500 against an API price of 500
                        // keeps the SDK ad.
                        if (sdkParallelAdBean!!.price >= parallelAdBean.price) {
                            bestParallelAdBean = sdkParallelAdBean
                            bestSplashAd = sdkSplashAd
                        } else {
                            // loadApiAd sets bestSplashAd, bestParallelAdBean and showApiAd
                            // itself. Without an ad for its platform the SDK ad stays the choice.
                            loadApiAd(context, parallelAdBean)
                            if (bestSplashAd == null) {
                                bestParallelAdBean = sdkParallelAdBean
                                bestSplashAd = sdkSplashAd
                                showApiAd = false
                            }
                        }
                    } else {
                        // With no SDK bean, the API ad is the only candidate. bestSplashAd stays
                        // null if no factory serves its platform.
                        loadApiAd(context, parallelAdBean)
                    }
                } else {
                    // No API bean: the SDK result wins, and it may itself be null.
                    bestParallelAdBean = sdkParallelAdBean
                    bestSplashAd = sdkSplashAd
                }
            }
            LogUtil.log(logTag, "checkAdResult: bestSplash = $bestSplashAd, bestParallelAdBean = $bestParallelAdBean")
            // With no winner, it reports the failed pull and tears down before the callback, so
            // the caller receives null after destroy.
            if (bestSplashAd == null) {//无广告
                LogUtil.d(logTag, "checkAdResult:结果 无最优广告")
                //广告展示归因
                BiReport.newInstance()
                    .putString("da_ad_position_new", AdCodeNames.getPositionName(splashPosition))//广告位置名称
                    .putString("da_ad_type_new", AdCodeNames.getTypeName(4))//广告类型
                    .putString("da_ad_start_mode", if (AdStatHelper.isColdStart()) "冷启动" else "热启动")//启动模式
                    .putString("da_ad_pull_status", "广告拉取失败")//广告拉取状态
                    .putString("da_tag", userTag)
                    .apply("da_ad_event_show")
                destroy()
            } else {
                // The success report needs the bean for platform, id and price, so it is skipped
                // when the bean is null.
                if (bestParallelAdBean != null) {
                    val parallelAdBean = bestParallelAdBean!!
                    //广告展示归因
                    BiReport.newInstance()
                        .putString("da_ad_position_new", AdCodeNames.getPositionName(splashPosition))//广告位置名称
                        .putString("da_ad_type_new", AdCodeNames.getTypeName(4))//广告类型
                        .putString("da_ad_start_mode", if (AdStatHelper.isColdStart()) "冷启动" else "热启动")//启动模式
                        .putString("da_ad_pull_status", "广告拉取成功")//广告拉取状态
                        .putInt("da_ad_plat", parallelAdBean.adPlat)//广告平台
                        .putString("da_ad_id", parallelAdBean.adId)//广告id
                        .putInt("da_ad_price", parallelAdBean.price)//广告出价
                        .putString("da_tag", userTag)//流量标签
                        .putLong("da_ad_diff_load_time", adSocketClient!!.getElapsedTime())//请求拉取广告持续时间
                        .apply("da_ad_event_show")
                }
                LogUtil.log(logTag, "checkAdResult: 产生最优广告: $bestParallelAdBean")
            }
            // Every decided load is reported, whether or not an ad was chosen.
            AdDataReporter.getInstance().report(
                context,
                adSocketClient?.probeId,
                bestParallelAdBean,
                adSocketClient?.apiAdList,
                adSocketClient!!.isUseCacheConfig,
                timedOut
            )
            // The callback receives the decided ad, or null when nothing won.
            if (callBack != null) {
                callBack.call(bestSplashAd)
            }
        }
    }

    /**
     * Makes the API bean the winner, builds a splash ad through the factory for its platform and
     * loads the bean's adData into it. The action map carries adId, adPlat, oaid and the shake
     * configuration that scheduleSplashAdMapWithShakeBean adds.
     */
    private fun loadApiAd(context: Context, parallelAdBean: ParallelAdBean) {
        LogUtil.log(logTag, "apiAdWillShow: ")
        requestTime = System.currentTimeMillis()
        bestParallelAdBean = parallelAdBean
        val adPlat = parallelAdBean.adPlat
        val adId = parallelAdBean.adId
        val adFactory = InitFactory.initAdFactory(context, adPlat)
        LogUtil.log(logTag, "apiAdWillShow: adFactory = $adFactory")
        adFactory?.setAd_source(adPlat)
        bestSplashAd = adFactory?.getAD(4) as SplashAvd?

        val actionMap: MutableMap<String, Any> = LinkedHashMap()
        actionMap["adId"] = adId!!
        actionMap["adPlat"] = adPlat
        //添加oaid的key
        val oaid: String = DualaidApkInfoUser.getOAID(context)
        actionMap["oaid"] = oaid

        val shakeBeanMap = AdConfigUtil.getShakeBeanMap(context)
        LogUtil.log(logTag, "apiAdWillShow: adPlat = $adPlat , shakeBeanMap = $shakeBeanMap")
        AdConfigUtil.scheduleSplashAdMapWithShakeBean(
            parallelAdBean, AdStatisticUtil.getAdPosition(adPosition),
            shakeBeanMap, actionMap
        )

        // The callbacks read bestParallelAdBean and callBackForAdAction when each event fires, not
        // when the ad is loaded.
        bestSplashAd?.onApiLoadSuccess(context, bestParallelAdBean?.adData, object : AvdParallelCallBack() {
            override fun onAdDismissed() {
                super.onAdDismissed()
                LogUtil.log(logTag, "onApiLoadSuccess onAdDismissed: ")
                callBackForAdAction?.onAdDismiss()
            }

            override fun onAdHandle(actionType: Int, infoMap: MutableMap<String, Any?>) {
                super.onAdHandle(actionType, infoMap)
                LogUtil.log(logTag, "onAdHandle: action = $actionType , bestParallelAdBean = $bestParallelAdBean")
                if (bestParallelAdBean == null) {
                    return
                }
                try {
                    // Action 1004 gets win_price only for a compete ad whose price is not -1.
                    if (1004 == actionType && bestParallelAdBean!!.isCompeteAd && bestParallelAdBean!!.price != -1) {
                        infoMap["win_price"] = bestParallelAdBean!!.price
                    }
                    // Every forwarded action carries the bid price and tag. Any exception here is
                    // caught so that the ad's own callback flow continues.
                    infoMap["price_param"] = bestParallelAdBean!!.price
                    infoMap["tag"] = bestParallelAdBean!!.tag
                    LogUtil.log(logTag, "onApiLoadSuccess onAdHandle: $actionType, map = $infoMap")
                    callBackForAdAction?.onHandle(actionType, infoMap)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, null, actionMap)
        // Set even when bestSplashAd is null. In that case checkAdResult's SDK-fallback branch
        // clears it again when an SDK bean exists.
        showApiAd = true
    }

    /**
     * New mode passes the whole list to SdkAdLoader as one group. Old mode splits it with
     * groupByArrayIndex and chooses a strategy by protocol version.
     */
    private fun loadSdkAd(context: Context, position: Int, sdkParallelList: List<ParallelAdBean>, callBack: LoadCallBack?) {
        LogUtil.log(logTag, "loadSdkAd: hasNewConfig = $hasNewConfig")
        if (hasNewConfig) {
            //开始轮询，新并行
            LogUtil.log(logTag, "loadSdkAd: ad 新并行")
            val list = ArrayList<List<ParallelAdBean>>()
            list.add(sdkParallelList)
            LogUtil.log(logTag, "new loadSdkAd: $sdkAdLoader")
            val init = sdkAdLoader?.init(
                context,
                position,
                { onSdkAdLoaded(context, callBack) },
                list,
                adSocketClient
            )
            LogUtil.log(logTag, "loadSdkAd: init = $init, tag=" + userTag + "}")
            // A null loader also gives init != true, and the load ends with a null ad.
            if (init != true) {
                Log.d(logTag, "loadSdkAd: destroy005")
                errorOut(callBack)
            }
        } else {//老并行
            //开始轮询，老并行
            val parallelStrategyV1 = ParallelStrategyV1()
            Log.d(logTag, "loadSplash: ty = " + adSocketClient?.protocolVersion)
            // "v1" with the channel flag gives ParallelStrategyV1, "v2" with the same flag gives
            // ParallelStrategyV2, and anything else gives OldParallelStrategy.
            if (TextUtils.equals(adSocketClient?.protocolVersion, "v1") && ChannelFlags.isCrumbUseV1Strategy()) {
                adParallelStrategy = parallelStrategyV1
                LogUtil.log(logTag, "loadSplash: 老并行优化策略")
            } else if (TextUtils.equals(adSocketClient?.protocolVersion, "v2") && ChannelFlags.isCrumbUseV1Strategy()) {
                adParallelStrategy = ParallelStrategyV2()
                LogUtil.log(logTag, "loadSplash: 老并行优化策略2")
            } else {
                adParallelStrategy = OldParallelStrategy()
                LogUtil.log(logTag, "loadSplash: 老并行老策略")
            }
            LogUtil.log(logTag, "old loadSdkAd: adParallelStrategy = $adParallelStrategy, postion = $position")
            val groups = adSocketClient!!.groupByArrayIndex(sdkParallelList)
            val init = adParallelStrategy?.init(
                context,
                position,
                groups,
                adSocketClient
            ) { onOldSdkAdLoaded(context, callBack) }
            LogUtil.log(logTag, "loadSdkAd: SplashAdParallelStrategy init = $init, $userTag")
            // Load time and statistics are recorded only after init succeeds. load then runs, and
            // onOldSdkAdLoaded is called when it finishes.
            if (init == true) {
                LogUtil.log(logTag, "loadSdkAd: 老策略开屏拉取userTag=$userTag")
                AdStatisticUtil.setSplashLoadTime(adPosition, userTag)
                AdStatisticUtil.uploadSplashAction(context, adPosition, userTag, 1)
                BiReport.newInstance()
                    .putString("da_splash_pos", AdStatisticUtil.getAdPosition(adPosition))//开屏位置
                    .putString("da_tag", userTag)
                    .apply("da_ad_load")
                adParallelStrategy?.load(context, null)
            } else {
                Log.d(logTag, "loadSdkAd: destroy004")
                errorOut(callBack)
            }
        }
    }

    @SuppressWarnings("all")
    private fun warmUp(context: Context, position: Int) {
    }

    /**
     * bestParallelAdBean takes the winner bean even without an ad. sdkParallelAdBean, which
     * checkAdResult prices against API ads, is set only when an ad exists.
     */
    private fun onSdkAdLoaded(context: Context, callBack: LoadCallBack?) {
        sdkSplashAd = sdkAdLoader?.getBestAd()
        bestParallelAdBean = sdkAdLoader?.winParallelAdBean
        Log.d(logTag, "run loadSplash: $sdkSplashAd, $bestParallelAdBean")
        if (sdkSplashAd == null) {
            Log.d(logTag, "loadSdkAd: destroy002")
        } else {
            sdkParallelAdBean = sdkAdLoader?.loadedParallelAdBean
        }
        Log.d(logTag,
            "new loadSdkAd:结束 bestSDKSplashAd = $sdkSplashAd, bestSDKParallelAdBean = $sdkParallelAdBean")
        // Marks the SDK side finished before checkAdResult, which otherwise returns without
        // deciding.
        loadSdkFinish = true
        checkAdResult(context, callBack)
    }


    /**
     * Same hand-off as onSdkAdLoaded, but for the old-mode strategy.
     */
    private fun onOldSdkAdLoaded(context: Context, callBack: LoadCallBack?) {
        sdkSplashAd = adParallelStrategy?.getBestAd()
        bestParallelAdBean = adParallelStrategy?.getBestParallelAdBean()
        if (sdkSplashAd == null) {
            Log.d(logTag, "loadSdkAd: destroy003")
        } else {
            sdkParallelAdBean = adParallelStrategy?.getBestParallelAdBean()
        }
        Log.d(logTag,
            "old loadSdkAd:结束 bestSDKSplashAd = $sdkSplashAd, bestSDKParallelAdBean = $sdkParallelAdBean")
        loadSdkFinish = true
        checkAdResult(context, callBack)
    }

    /**
     * Tears down before calling back, so the caller sees cleared state together with the null ad.
     */
    private fun errorOut(callBack: LoadCallBack?) {
        Log.d(logTag, "errorOut: $callBack")
        destroy()
        if (callBack != null) {
            callBack.call(null)
        }
    }

    /**
     * Returns true for the API path once it has asked bestSplashAd to show. Otherwise the result
     * comes from the SDK loader of the current mode, and a missing loader gives false.
     */
    fun showAd(context: Activity, viewGroup: ViewGroup) : Boolean {
        LogUtil.log(logTag,
            "showAd: ad展示开屏 hasNewConfig: $hasNewConfig, adTag: $userTag, showApiAd: $showApiAd, adPostion: $splashPosition, context: $context, viewGroup: $viewGroup, bestParallelAdBean: $bestParallelAdBean")
        if (bestParallelAdBean == null) {
            Log.e(logTag, "showAd: bestParallelAdBean is null, please check code!!!")
        }
        if (showApiAd) {
            //展示 api 广告
            AdStatisticUtil.uploadSplashShow(context)
            if (bestParallelAdBean != null) {
                val parallelAdBean = bestParallelAdBean!!
                //广告展示归因
                BiReport.newInstance()
                    .putString(
                        "da_ad_position_new",
                        AdCodeNames.getPositionName(splashPosition))//广告位置名称
                    .putString("da_ad_type_new", AdCodeNames.getTypeName(4))//广告类型
                    .putString(
                        "da_ad_start_mode",
                        if (AdStatHelper.isColdStart()) "冷启动" else "热启动")//启动模式
                    .putString("da_ad_pull_status", "广告即将展示")//广告拉取状态
                    .putInt("da_ad_plat", parallelAdBean.adPlat)//广告平台
                    .putString("da_ad_id", parallelAdBean.adId)//广告id
                    .putInt("da_ad_price", parallelAdBean.price)//广告出价
                    .putString("da_tag", userTag)//流量标签
                    .putLong(
                        "da_ad_diff_load_time",
                        adSocketClient!!.getElapsedTime()
                    )//请求拉取广告持续时间
                    .putLong(
                        "da_ad_diff_success_time",
                        getElapsedTime()
                    )//拉取成功后至展示触发时间
                    .apply("da_ad_event_show")
            }
            // The Activity is passed in before showAd so that the ad renders with it.
            bestSplashAd?.setContext(context)
            bestSplashAd?.showAd(viewGroup)
            return true
        }
        if (hasNewConfig) {
            // The comparison with true turns a null loader into false.
            return sdkAdLoader?.show(context, viewGroup)==true
        } else {//老并行
            adParallelStrategy?.setActivity(context)
            return adParallelStrategy?.show(viewGroup)==true
        }
    }

    /**
     * Needed for both the API ad events and the SDK loader of the current mode. Call it after the
     * load result, when hasNewConfig and the loader are set.
     */
    fun setCallBackForAdAction(callBackForAdAction: CallBackForAdAction) {
        Log.d(logTag, "setCallBackForAdAction: $hasNewConfig, $callBackForAdAction")
        this.callBackForAdAction = callBackForAdAction
        if (hasNewConfig) {
            sdkAdLoader?.setCallBackForAdAction(callBackForAdAction)
        } else { //老并行
            adParallelStrategy?.setCallBackForAdAction(callBackForAdAction)
        }
    }

    /**
     * Releases the shared AdManager state, the SDK loaders and the socket client, and resets the
     * mode and decision flags, so the next loadSplash starts clean.
     */
    open fun destroy() {
        Log.d(logTag, "destory: $this")
        AdManager.getInstance()!!.clear()
        splashPosition = -1
        hasNewConfig = false
        adParallelStrategy?.destroy()
        adParallelStrategy = null
        sdkAdLoader?.destroy()
        sdkAdLoader = null
        bestParallelAdBean = null
        sdkSplashAd = null
        sdkParallelAdBean = null
        showApiAd = false
        adSocketClient?.destroy()
        hasCheckAdResult = false
        loadSdkFinish = false
        onAdApiDone = false
        onTimeOutFinish = false
        timedOut = false
    }

    /**
     * Called once per finished load, with the chosen splash ad or null.
     */
    interface LoadCallBack {
        fun call(ad: SplashAvd?)
    }
}
