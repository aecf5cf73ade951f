/*
 * Sets up the AppLog analytics SDK and forwards app and user attributes to it. init checks the
 * channel pair, resolves an app id from the fixed APPLICATION_ID, sets the reporting domain,
 * logging and an Encryptor-backed encryptor, and starts AppLog. Three seconds later, on the main
 * thread, it caches ssid, did and iid through fetchIds. Each remaining setter turns one value into
 * either a one-entry header map or a one-key profile JSON, and setCommonFields fans a BiConfig out
 * through them. getSsid returns null until fetchIds has run and AppLog has supplied a value.
 */
package com.example.bytedancebi

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.bytedance.applog.UriConfig
import com.example.bytedancebi.crypto.Encryptor
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object BiManager {
    private const val TAG = "BiManager-bi"
    private const val APPLICATION_ID = "com.melsanor.dzang"
    /**
     * These three ids are filled by fetchIds. Each stays null until then and is kept once
     * non-empty, so later fetches never overwrite it.
     */
    private var ssid: String? = null
    private var did: String? = null
    private var iid: String? = null

    /**
     * The handler is bound to the main looper, so the delayed id fetch scheduled by init runs on
     * the UI thread whichever thread calls init.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun getSsid(): String? = ssid

    /**
     * 初始化字节跳动埋点
     * @param application 应用
     * @param biConfig    初始化所需参数
     */
    @JvmStatic
    fun init(application: Application, biConfig: BiConfig?) {
        init(application, biConfig, null)
    }
    /**
     * 初始化字节跳动埋点
     * @param application 应用
     * @param biConfig    初始化所需参数
     * @param activity    当前 Activity，可为空
     */
    @JvmStatic
    fun init(application: Application, biConfig: BiConfig?, activity: Activity?) {
        Log.d(TAG, "init: $application, $biConfig")
        // A zero channel or subChannel counts as missing. The method then logs and returns without
        // starting AppLog, so the cached ids stay null.
        if (biConfig == null || biConfig.channel == 0 || biConfig.subChannel == 0) {
            Log.e(TAG, "init: bad params")
            return
        }
        Log.d(TAG, "init: 3 = $activity, log = false")
        // 1. 构造InitConfig
        val appId = getAppId(application, biConfig.channel, biConfig.subChannel)
        if (TextUtils.isEmpty(appId)) {
            // An unmatched package yields an empty id, and that is treated as fatal here instead
            // of being skipped.
            throw Exception("BI appId is empty, please check pkg: $APPLICATION_ID")
        }
        // 参数：appId + 渠道号
        val config = InitConfig(appId, biConfig.channel.toString() + "_" + biConfig.subChannel)
        config.isAutoTrackEnabled = false
        // ｜设置上报域名
        config.setUriConfig(UriConfig.createByDomain("https://bi.example", null))
        // ｜关闭SDK日志
        config.isLogEnable = false
        // SDK messages are routed to Logcat under a derived tag, together with the throwable's
        // message and stack trace, or null when there is none.
        config.setLogger { s, e ->
            Log.d(TAG + "init logger", "init: $s, ${e?.message}, config.isLogEnable = ${config.isLogEnable}")
            Log.d(TAG + "init logger", "init: ${e?.stackTraceToString()}")
        }
        // ｜设置自定义加密算法
        config.setEncryptor { data, type -> Encryptor.encrypt(data, type) }
        // ｜开启加密与压缩
        AppLog.setEncryptAndCompress(true)

        // 2. 初始化AppLog
        config.isAutoStart = true
        // The three-argument overload is used only when an Activity is supplied.
        if (null == activity)
        AppLog.init(application, config)
        else {
            AppLog.init(application, config, activity)
        }

        // Ids are read three seconds after AppLog.init returns. fetchIds may still store null or
        // empty values if the SDK has none yet, and a later call retries those.
        mainHandler.postDelayed({ scheduleIdRefresh() }, 3000)
    }

    private fun scheduleIdRefresh() {
        fetchIds()
    }

    @JvmStatic
    fun setCommonFields(biConfig: BiConfig) {
        // Optional entries (abTestGroup, oaid, abi) are sent only when non-null, while every other
        // entry below is sent on each call.
        biConfig.abTestGroup?.let { setAbTestGroup(it) }
        biConfig.oaid?.let { setUserCommonField("da_app_oaid", it) }

        // Version codes go to both the event header and the user profile, so they accompany events
        // and also sit on the user record.
        biConfig.firstVersionCode.apply {
            setEventCommonField("da_app_first_version_code", this)
            setUserCommonField("da_app_first_version_code", this)
        }

        biConfig.versionCode.apply {
            setEventCommonField("da_app_version_code", this)
            setUserCommonField("da_app_version_code", this)
        }

        biConfig.vmVersionCode.apply {
            setEventCommonField("da_app_vm_version_code", this)
            setUserCommonField("da_app_vm_version_code", this)
        }

        biConfig.abi?.let {
            setUserCommonField("da_user_abi", it)
        }
        biConfig.isFreeVip.let {
            setUserCommonField("da_user_is_free_vip", it)
        }
        biConfig.isVip.let {
            setUserCommonField("da_user_is_vip", it)
        }
        biConfig.isSvip.let {
            setUserCommonField("da_user_is_svip", it)
        }
        biConfig.isNewUser.let {
            setUserCommonField("da_is_new_user", it)
        }

        // The core count is read from the runtime at call time, not taken from biConfig.
        setUserCommonField("da_cpu_cores", Runtime.getRuntime().availableProcessors())
    }

    /**
     * 获取 ssid、did、iid
     */
    @JvmStatic
    fun fetchIds() {

        // 1. ssid / did / iid
        if (TextUtils.isEmpty(ssid)) {
            ssid = AppLog.getSsid()
        }
        if (TextUtils.isEmpty(did)) {
            did = AppLog.getDid()
        }
        if (TextUtils.isEmpty(iid)) {
            iid = AppLog.getIid()
        }
        Log.d(TAG, "ssid: $ssid, did: $did, iid:\t$iid")
    }

    /**
     * 设置 ab_test_group
     */
    fun setAbTestGroup(abTest: String) {
        Log.d(TAG, "setABTestGroup: $abTest")
        setUserCommonField("da_user_ab_test_group", abTest)
    }

    /**
     * 设置事件公共字段
     */
    @JvmStatic
    fun setEventCommonField(key: String, value: Any) {
        Log.d(TAG, "setEventCommonField: $key : $value")
        // A fresh one-entry map is built per call, so each header field is handed to AppLog on its
        // own.
        val map: HashMap<String, Any> = HashMap()
        map[key] = value
        AppLog.setHeaderInfo(map)
    }

    /**
     * 设置用户属性。
     * @param key   用户属性字段名
     * @param value 给key对应的字段赋值
     */
    @JvmStatic
    fun setUserCommonField(key: String, value: Any) {
        // Each property goes out as its own one-key profile update.
        val json = JSONObject()
        json.put(key, value)
        Log.d(TAG, "setUserCommonField: $key : $value , $json")
        AppLog.profileSet(json)
    }


    /**
     * 设置用户注册ID（rid），传入 "0" 时清除 UserUniqueID。
     * @param rid 用户注册 ID
     */
    @JvmStatic
    fun setRid(rid: String) {
        Log.d(TAG, "setRid: $rid")
        // Only the exact string "0" clears the unique id; any other value is passed through as the
        // new id.
        if (TextUtils.equals(rid, "0")) {
            AppLog.setUserUniqueID(null)
        } else {
            AppLog.setUserUniqueID(rid)
        }
        // The profile field is written in both branches, so a cleared user still records "0".
        setUserCommonField("da_user_rid", rid)
    }

    @JvmStatic
    fun setVipValue(vipValue: Int) {
        Log.d(TAG, "setVipValue: $vipValue")
        setUserCommonField("da_user_vip_value", vipValue)
    }
    @JvmStatic
    fun setSVipValue(svipValue: Int) {
        Log.d(TAG, "setSVipValue: $svipValue")
        setUserCommonField("da_user_svip_value", svipValue)
    }

    /**
     * Maps a package name to a fixed id string. Several packages can share one id, and anything
     * unmatched returns the empty string that init rejects.
     */
    private fun getAppId(context: Context, channel: Int, group: Int): String {
        return when {
            APPLICATION_ID == "com.galtenor.dualaid" -> {
                "10000011"
            }
            APPLICATION_ID == "com.galtenor.dualaid.huawei" -> {
                "10000012"
            }
            APPLICATION_ID == "com.excean.dualaid" ||
                    APPLICATION_ID == "com.comn.muter" -> {
                "10000013"
            }
            APPLICATION_ID == "com.excean.multiaid" ||
                    APPLICATION_ID == "com.excean.multiopen" ||
                    APPLICATION_ID == "com.fanpu.wxdk" -> {
                "10000015"
            }
            APPLICATION_ID == "com.excean.masaid" ||
                    APPLICATION_ID == "com.excean.masteraid" ||
                    APPLICATION_ID == "com.gna.weif" -> {
                "10000019"
            }
            APPLICATION_ID == "com.excean.maid" ||
                    APPLICATION_ID == "com.yunz.fsds" ||
                    APPLICATION_ID == "com.excean.aid.wolf" -> {
                "10000022"
            }
            APPLICATION_ID == "com.bfire.da.nui" ||
                    APPLICATION_ID == "com.cw.super" -> {
                "10000025"
            }
            APPLICATION_ID == "com.yl.wxfs" ||
                    APPLICATION_ID == "com.melsanor.dzang" ||
                    APPLICATION_ID == "com.zwang.clouds" -> {
                "10000027"
            }
            APPLICATION_ID == "com.xyn.wskai" -> {
                "10000030"
            }
            APPLICATION_ID == "com.weifx.wfx" -> {
                "10000008"
            }
            else -> {
                ""
            }
        }.also {
            Log.d(TAG, "getAppId: $it")
        }
    }

    @JvmStatic
    fun setAssistantAbi(assistantAbi: Int) {
        Log.d(TAG, "setAssistantAbi: $assistantAbi")
        setUserCommonField("da_user_assistant_abi", assistantAbi)
    }
}
