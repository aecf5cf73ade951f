/*
 * Runs one banner ad request at a time and shows the winning ad. getParallelNativeAd resets the
 * per-request flags and starts an AdSocketClient on a background thread. The socket callbacks post
 * their work back to the main thread. SDK ad lists are loaded through BannerAdLoader, whose
 * completion runnable records the best ad; API completion or a pull timeout satisfies the other
 * side. checkAdResult acts once per request when both sides are done: it swaps in the new ad,
 * sends a BI event and shows the ad if the user still gets ads. Window focus changes on the banner
 * container add up how long the banner was visible.
 */
package com.melsanor.dzang.parallelad.banner

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import com.android.app.content.avds.AdStatisticUtil
import com.android.app.content.avds.CallBackForAdAction
import com.android.app.content.avds.NativeAvd
import com.android.app.content.avds.NativeAvdChild
import com.android.app.content.avds.sdk.AdSdkManager
import com.android.app.content.avds.socket.AdSocketClient
import com.android.app.content.avds.splash.AdStatHelper
import com.android.app.content.avds.stat.names.AdCodeNames
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.info.NetworkInfoUtil
import com.galtenor.kxqp.splash.bean.ParallelAdBean
import com.galtenor.kxqp.splash.bean.ParallelAdTimeBean
import com.galtenor.kxqp.util.ThreadUtil
import com.google.gson.Gson
import com.melsanor.dzang.about.AppContextHolder
import com.melsanor.dzang.about.PrefsHelper
import com.melsanor.dzang.about.TimeUtil
import com.melsanor.dzang.about.UserStateUtil
import com.melsanor.dzang.about.ad.BannerAdSwitch
import com.melsanor.dzang.ads.banner.BannerAdManager
import com.melsanor.dzang.util.LogUtil

class NativeAdParallelManager(context: Context) {

  companion object

  /**
   * Kept only so checkAdResult can report the refresh mode; stays null until the first request.
   */
  private var requestPath: Int? = null

  /**
   * 第3方广告sdk加载与展示
   */
  private var adLoader: BannerAdLoader? = null

  /**
   * 候选广告
   */
  private var candidateBean: ParallelAdBean? = null

  /**
   * 第3方广告sdk候选广告，最优广告
   */
  private var bestSplashAd: NativeAvd? = null

  /**
   * 最优广告对应的配置
   */
  private var bestParallelAdBean: ParallelAdBean? = null
  /**
   * Result of the last completed check; it is destroyed when the next check replaces it, and
   * onResume2 resumes it.
   */
  private var lastAd: NativeAvd? = null

  /**
   * 记录第3方sdk是否拉取完成
   */
  private var loadSdkFinish = false

  /**
   * 记录拉取超时是否完成
   */
  private var onTimeOutFinish = false

  /**
   * api广告是否拉取完成
   */
  private var onAdApiDoneFinish = false

  /**
   * socket连接客户端
   */
  var adSocketClient: AdSocketClient? = null
    private set

  /**
   * 第3方广告已开始加载、尚未展示
   */
  private var showPending = false

  /**
   * 从socket连接到整个广告拉取结束，为true
   */
  private var isLoadingMultiAd = false

  /**
   * Banner view taken from BannerAdManager; its window focus drives the visible-time bookkeeping.
   */
  private var containerView: ViewGroup? = null
  /**
   * Accumulated visible milliseconds; 0 means no visible span has been closed yet in this request.
   */
  private var bannerShowTime: Long = 0
  /**
   * Start of the current focused span, used once bannerShowTime is non-zero.
   */
  private var bannerShowStartTime: Long = 0
  /**
   * Set when checkAdResult has acted, so later socket callbacks for the same request are ignored.
   */
  private var hasCheckAdResult = false

  val context = context
  private var logTag: String = "NativeAdParallelManager"
  /**
   * Placeholder until onSessionParsed copies the session tag from the socket client; stats calls
   * made before that use "#".
   */
  private var adTag: String = "#"

  /** onStop 时记录的时间，不记录时为 -1 */
  var stopTime: Long = -1

  /** 窗口焦点 -1 = 尚无变化，1 = 获得焦点，0 = 失去焦点 */
  private var windowFocusState = -1

  /**
   * Prints 0 as "0" instead of formatting it as a clock time.
   */
  fun formatTime(time: Long): String = if (time == 0L) "0" else TimeUtil.getBeiJinTime(time)

  /**
   * Records the banner's last-shown time under the same preference key that checkAdResult writes.
   */
  class BannerRememberCallback(private val context: Context) : CallBackForAdAction {

    override fun onHandle(action: Int, map: Map<String, Any>) {
      when (action) {
        // Only action 1004 is handled; every other action code is ignored.
        1004 -> onRemember()
      }
    }
    override fun onAdDismiss() {
    }

    override fun onRemember() {
      // 记录横幅广告最近一次的时间
      context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE)
        .edit().putLong("BannerLastTime", System.currentTimeMillis()).apply()
    }
  }

  /**
   * requestPath 广告拉取路径
   */
  fun getParallelNativeAd(context: Context, adPosition: Int, requestPath: Int): BannerAdLoader? {
    // onSessionParsed appends the session suffix to logTag, so the tag is reset here to keep
    // suffixes from piling up across requests.
    logTag = "NativeAdParallelManager"
    //必要参数校验
    if (!NetworkInfoUtil.isNetworkAvailable(context)) {
      Log.e(logTag, "getParallelNativeAd: no network")
      return null
    }
    if (isLoadingMultiAd) {
      Log.e(logTag, "getParallelNativeAd: isLoadingMultiAd...")
      return null
    }
    // Clearing these flags stops results from the previous request from satisfying checkAdResult
    // for this one.
    hasCheckAdResult = false
    loadSdkFinish = false
    onTimeOutFinish = false
    onAdApiDoneFinish = false
    this.requestPath = requestPath
    val statInitialized = AdStatHelper.getInstance().isInitialized()
    Log.d(
      logTag,
      "getParallelNativeAd: $statInitialized, $isLoadingMultiAd, $requestPath"
    )
    // Visible time is tracked through the window focus of the banner's view.
    containerView = BannerAdManager.getInstance().banner
    Log.d(logTag, "getParallelNativeAd:  $containerView")

    //设置监听
    if (adLoader == null) {
      adLoader = BannerAdLoader(context)
    }
    containerView?.viewTreeObserver?.addOnWindowFocusChangeListener { hasFocus ->
      onWindowFocusChanged(hasFocus)
    }
    // Set before the socket thread starts, so a second call made during the request returns null
    // at the check above.
    isLoadingMultiAd = true
    if (requestPath == 1) {
      //requestPath 为 1 时重置加载器
      adLoader?.reset()
    }
    // The loader's show time and bannerShowTime both restart at 0, so focus tracking measures only
    // this request's display.
    adLoader!!.setShowTime(0)
    bannerShowTime = 0
    adLoader?.prepareLoad()

    // The socket connects off the main thread; every listener callback that touches ad state goes
    // back through runOnMainThread.
    Thread(Runnable {
      connectAdSocket(context, adPosition, requestPath)
    }).start()
    return adLoader
  }

  /**
   * 窗口焦点变化 true 为得到焦点，false 为失去焦点
   */
  private fun onWindowFocusChanged(hasFocus: Boolean) {
    val currentTime = System.currentTimeMillis()
    Log.d(
      logTag, "onWindowFocusChanged: " + windowFocusState + ", " + hasFocus + ", currentTime= " + TimeUtil.getBeiJinTime(
        currentTime
      ) + ", \n" +
        formatTime(adLoader!!.getShowTime()) + ", bannerShowStartTime =" + formatTime(
        bannerShowStartTime
      ) + ", " + bannerShowTime
    )

    //控制焦点改变只响应一次
    if (windowFocusState != -1 && windowFocusState == 1 == hasFocus) {
      return
    }
    windowFocusState = if (hasFocus) 1 else 0

    // Once a span has been closed, a focus gain starts a new span and a loss adds it to the total.
    // Before that, the loader's show time is the start. Example: shown at 10,000 and focus lost at
    // 25,000 gives 15,000; focus regained at 40,000 and lost at 46,000 gives 21,000.
    if (bannerShowTime != 0L) {
      if (hasFocus) {
        bannerShowStartTime = currentTime
      } else {
        bannerShowTime += (currentTime - bannerShowStartTime)
      }
    } else if (adLoader!!.getShowTime() != 0L) {
      if (!hasFocus) {
        bannerShowTime = currentTime - adLoader!!.getShowTime()
      } else {
        adLoader!!.setShowTime(currentTime)
      }
    }
    Log.d(logTag, "getParallelNativeAd: bannerShowTime=$bannerShowTime")
  }

  /**
   * 连接广告socket，接收sdk与api广告结果
   */
  private fun connectAdSocket(context: Context, adPosition: Int, requestPath: Int) {
    // A new client is built on each request and replaces the field, so adSocketClient always
    // refers to the latest request's session.
    adSocketClient = AdSocketClient();
    adSocketClient!!.setAdType("banner");
    adSocketClient!!.setAdTypeCode(1);
    adSocketClient!!.setAdPosition("main");

    adSocketClient!!.setListener(object :
        AdSocketClient.AdSocketListener {
        override fun onConnectSuccess() {
        LogUtil.info(logTag, "OnSocketClientListener onConnectServerSuccess: ");
      }

        override fun onSdkAdList(list: List<ParallelAdBean>?) {
        LogUtil.info(logTag, "OnSocketClientListener onAdSdkDone: ");
        AdStatisticUtil.setBannerLoadTime(adTag);

        // With no SDK ads the SDK side is finished at once, with no ad of its own.
        if (list == null || list.isEmpty()) {
          ThreadUtil.runOnMainThread(Runnable {
            bestSplashAd = null
            loadSdkFinish = true
            checkAdResult(context, adPosition)
          })
          return;
        }

        //加载第3方sdk
        ThreadUtil.runOnMainThread(Runnable { loadSdkAd(context, list, adPosition, requestPath) })
      }

        override fun onApiAdList(list: List<ParallelAdBean>?) {
        LogUtil.info(logTag, "OnSocketClientListener onAdApiDone: ");
        // 标记api广告加载完毕
        onAdApiDoneFinish = true;
        // 检查所有广告是否加载完毕（所有的广告加载完毕后会执行相关的方法）
        ThreadUtil.runOnMainThread(Runnable { checkAdResult(context, adPosition) });
      }

        override fun onPullTimeOut() {
        LogUtil.info(logTag, "OnSocketClientListener onTimeOut: ");
        // A pull timeout counts as the API side being done, so the SDK result alone can decide the
        // outcome.
        onTimeOutFinish = true;
        ThreadUtil.runOnMainThread(Runnable { checkAdResult(context, adPosition) });
      }

        override fun onDisconnected() {
        LogUtil.info(logTag, "onDisconnect: ");
      }

        override fun onSessionParsed() {
        LogUtil.info(logTag, "OnSocketClientListener onGetSessionId: " + adSocketClient);
        // adTag tags every later stats upload and BI event for this session.
        adTag = adSocketClient!!.adTag;
        logTag += "-" + adSocketClient!!.getAdType() + "-" + adSocketClient!!.getAdPosition() + "-" + adTag;
      }
    })
    adSocketClient!!.connect2(context);
  }

  /**
   * 检查拉取结果，展示最优广告
   */
  private fun checkAdResult(context: Context, adPosition: Int) {
    if (hasCheckAdResult) {
      Log.e(logTag, "checkAdResult: hasCheckAdResult")
      return
    }
    // 第3方sdk加载完毕，且api广告加载完毕或拉取超时后，发起统计
    LogUtil.info(
      logTag, "checkAdResult: loadSdkFinish: " + loadSdkFinish + ", onAdApiDoneFinish: " + onAdApiDoneFinish +
        ", onTimeOutFinish: " + onTimeOutFinish + ", hasCheckAdResult: " + hasCheckAdResult
    );

    // Both sides must be done. SDK finished plus timeout proceeds without the API result. API done
    // while the SDK is still loading waits until onSdkLoadFinished calls this again.
    if (loadSdkFinish && (onAdApiDoneFinish || onTimeOutFinish)) {
      hasCheckAdResult = true

      LogUtil.info(logTag, "checkAdResult: bestSplash = " + bestSplashAd + ", lastAd =" + lastAd);
      // candidateBean is only updated when the SDK produced a best ad, so with no new ad it can
      // still hold an earlier request's bean.
      bestParallelAdBean = candidateBean

      // The previous ad is destroyed even when this request produced nothing, leaving lastAd null.
      lastAd?.destroy()
      // 保存结果
      lastAd = bestSplashAd
      if (lastAd != null) {
        LogUtil.info(logTag, "checkAdResult: 产生最优广告: $bestParallelAdBean");
        AdStatisticUtil.uploadBannerAction(context, adTag, 2);

        // 记录横幅广告最近一次的时间
        AppContextHolder.getContext().getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE)
          .edit().putLong("BannerLastTime", System.currentTimeMillis()).apply()

        if (bestParallelAdBean != null) {
          BiReport.newInstance()
            .putString("da_ad_position_new", AdCodeNames.getPositionName(adPosition))
            .putString("da_ad_type_new", AdCodeNames.getTypeName(1))
            .putString(
              "da_ad_start_mode",
              if (!AdStatHelper.isColdStart()) "热启动" else "冷启动"
            )
            .putString("da_ad_pull_status", "广告拉取成功")
            .putString("da_ad_refresh_mode", requestPath?.let { AdCodeNames.getRefreshModeName(it) })
            .putInt("da_ad_plat", bestParallelAdBean!!.getAdPlat())
            .putString("da_ad_id", bestParallelAdBean!!.getAdId())
            .putInt("da_ad_price", bestParallelAdBean!!.getPrice())
            .putString("da_tag", adTag)
            .putLong("da_ad_diff_load_time", adSocketClient!!.getElapsedTime())
            .apply("da_ad_event_show")
        }
      } else {
        LogUtil.warn(logTag, "checkAdResult:结果 无最优广告");

        // The failure event carries only position, type, start mode and tag; it has no platform,
        // id or price.
        BiReport.newInstance()
          .putString("da_ad_position_new", AdCodeNames.getPositionName(adPosition))
          .putString("da_ad_type_new", AdCodeNames.getTypeName(1))
          .putString("da_ad_start_mode", if (!AdStatHelper.isColdStart()) "热启动" else "冷启动")
          .putString("da_ad_pull_status", "广告拉取失败")
          .putString("da_tag", adTag)
          .apply("da_ad_event_show")
      }
      LogUtil.info(logTag, "checkAdResult: bestSplash = " + lastAd + ", bestParallelAdBean = " + bestParallelAdBean)
      // Cleared before the early returns below, so a new request can start even when nothing is
      // shown.
      isLoadingMultiAd = false
      // Requires the context passed in to be an Activity; any other Context makes this cast throw.
      if ((context as Activity).isFinishing) {
        return
      }
      // For VIP users, users with ads removed, or when the banner switch is closed, the result
      // stays in lastAd but is not shown.
      if (UserStateUtil.isVipUser(context)
        || BannerAdSwitch.isBannerClosed(context)
        || UserStateUtil.isAdRemoved(context)
      ) {
        return
      }

      // 展示广告
      if (lastAd != null) {
        adLoader!!.prepareShow()
        var showAd: Boolean = adLoader!!.show(null) //展示
        Log.d(logTag, "loadSdkAd: showAd=$showAd")
        showPending = false
      }
    }
  }

  /**
   * 加载第3方sdk广告
   */
  private fun loadSdkAd(context: Context, list: List<ParallelAdBean>, adPosition: Int, requestPath: Int) {
    LogUtil.info(logTag, "loadSdkAd: requestPath = $requestPath");
    // The client groups the SDK list by array index before it goes to the loader.
    var groups = adSocketClient!!.groupByArrayIndex(list)

    AdSdkManager.getInstance()!!.prepare(context).initSdk(7)
    adLoader!!.setRequestPath(requestPath)

    // 广告初始化，加载完成后回调
    val init: Boolean = adLoader!!.init(context, adPosition, groups, adSocketClient,
      Runnable { onSdkLoadFinished(context, adPosition) }
    )
    LogUtil.info(logTag, "loadSdkAd: init = $init");
    if (init) {
      AdStatisticUtil.uploadBannerAction(context, adTag, 1);
      adLoader!!.setAdActionCallback(BannerRememberCallback(context))
      adLoader!!.load(context, null)
      showPending = true
    } else {
      // When init fails, only the loading flag is cleared, which lets another request start.
      isLoadingMultiAd = false
    }
  }

  /**
   * sdk广告加载完成，获取最优广告
   */
  private fun onSdkLoadFinished(context: Context, adPosition: Int) {
    // Reads the loader's best ad; null marks the SDK side as finished with no ad.
    bestSplashAd = if (adLoader != null) adLoader!!.getBestAd() else null
    if (bestSplashAd == null) {
      Log.d(logTag, "loadSdkAd: no sdkAd")
    } else {
      candidateBean = if (adLoader != null) adLoader!!.getBestAdBean() else null
    }
    loadSdkFinish = true
    checkAdResult(context, adPosition)
  }

  /**
   * 恢复当前广告
   */
  fun onResume2() {
    Log.d(logTag, "onResume: $lastAd")
    // Only NativeAvdChild ads get a resume call; other ad types are left as they are.
    if (lastAd is NativeAvdChild) {
      (lastAd as NativeAvdChild).onResume()
    }
  }

  /**
   * 记录停止时间
   */
  fun onStop() {
    Log.d(logTag, "onStop: ")
    // Stays -1 for VIP or ad-removed users, so no stop time is recorded for them.
    stopTime = if (!UserStateUtil.isVipUser(context) && !UserStateUtil.isAdRemoved(context))
      System.currentTimeMillis() else -1L
  }

  /**
   * Ends any request in progress and closes the socket; lastAd is left untouched.
   */
  fun release() {
    isLoadingMultiAd = false

    adLoader?.reset()
    adSocketClient?.destroy()
  }

  /**
   * Reads the banner pause interval from the JSON stored under adConfig/banner_interval. It
   * returns 20 when the value is empty, fails to parse or parses to null.
   */
  fun getBannerInterval(context: Context) : Int {
    val bannerConfig = PrefsHelper.getString(
      context,
      "adConfig",
      "banner_interval",
      "")
    if (!TextUtils.isEmpty(bannerConfig)) {
      try {
        val bannerBean: ParallelAdTimeBean.BannerBean? =
          Gson().fromJson(bannerConfig, ParallelAdTimeBean.BannerBean::class.java)
        if (bannerBean != null) {
          return bannerBean.getPauseInterval()
        }
      } catch (e: Exception) {
        e.printStackTrace()
      } catch (e: Error) {
        e.printStackTrace()
      }
    }
    return 20
  }
}
