/*
 * Builds one analytics event at a time. A BiReport collects key/value pairs in its own JSONObject
 * through chainable put methods, and apply sends them to AppLog under an event name. Companion
 * settings are shared by all instances and decide whether an ad price survives: putInt drops it
 * unless enabled, and apply strips it when a type whitelist is set and the event's ad type is not
 * listed. Fixed-event helpers send new-user, click and exposure events, and the new-user helper
 * also updates profile and header fields through BiManager.
 */
package com.example.bytedancebi

import android.text.TextUtils
import android.util.Log
import com.bytedance.applog.AppLog
import com.galtenor.kxqp.util.log.Logger
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.jvm.JvmStatic
import org.json.JSONObject

class BiReport {
    private val tag = "BiReport"

    companion object {
        /**
         * This flag is shared by every instance and is false by default, so da_ad_price is ignored
         * until it is enabled.
         */
        private var adPriceEnabled = false
        /**
         * An empty list means apply does no ad-type filtering. The list passed in is stored by
         * reference, not copied.
         */
        private var adTypeWhitelist: ArrayList<String> = arrayListOf()

        @JvmStatic
        fun newInstance(): BiReport {
            return BiReport()
        }


        fun setAdTypeWhitelist(list: ArrayList<String>) {
            adTypeWhitelist = list
        }

        /**
         * The ad code names (AdCodeNames.getAdCodes), set once at start.
         */
        private var adCodeNames: Map<String, String> = emptyMap()

        fun setAdCodeNames(names: Map<String, String>) {
            adCodeNames = names
        }

        /**
         * 控制 putInt 是否写入 da_ad_price 字段
         */
        fun setAdPriceEnabled(enabled: Boolean) {
            adPriceEnabled = enabled
        }
    }

    /**
     * The object is created on first access, so an instance that calls apply with nothing put
     * sends the event with no parameters.
     */
    private val jsonLazy by lazy { JSONObject() }

    val json: JSONObject
        get() = jsonLazy


    fun putInt(key: String, value: Int): BiReport {
        // With adPriceEnabled false, putInt("da_ad_price", 120) leaves the JSON untouched but
        // still returns this for chaining.
        if (TextUtils.equals(key, "da_ad_price")) {
            if (adPriceEnabled) {
                json.put(key, value)
            }
        } else {
            json.put(key, value)
        }
        return this
    }

    fun putLong(key: String, value: Long): BiReport {
        json.put(key, value)
        return this
    }

    /**
     * org.json removes the key when the value is null, so a null argument clears an entry instead
     * of storing it.
     */
    fun putString(key: String, value: String?): BiReport {
        json.put(key, value)
        return this
    }

    fun apply(key: String) {
        // optString returns "" when da_ad_type_new is absent, so with a non-empty whitelist an
        // event without an ad type loses its price too. For example, whitelist ["reward"] with
        // type "banner" removes da_ad_price.
        if (adTypeWhitelist.isNotEmpty()) {
            if (!adTypeWhitelist
                    .contains(json.optString("da_ad_type_new"))
            ) {
                json.remove("da_ad_price")
            }
        }
        Logger.log(tag, "apply: key: $key : $json")
        // An empty object is sent through the name-only overload.
        if (json.length() == 0) {
            Log.d(tag, "apply: jsonObject is empty")
            AppLog.onEventV3(key)
        } else {
            AppLog.onEventV3(key, json)
        }
    }


    fun applyNewUser() {
        val date = Date()
        // The pattern uses the default locale and time zone. The same string is written to both
        // profile and header before the event is sent.
        val dateStr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
        Log.d(tag, "applyNewUser: $dateStr")
        BiManager.setUserCommonField("da_last_activation_date", dateStr)
        BiManager.setEventCommonField("da_last_activation_date", dateStr)
        AppLog.onEventV3("da_app_new_user")
    }

    fun applyWxLoseSo() {
        Log.d(tag, "applyWxloseSo: ")
        AppLog.onEventV3("da_wx_lose_so")
    }

    /**
     * 发送点击事件
     * @param activity 当前 Activity 名称
     * @param view     被点击的 View
     * @param position 界面位置
     */
    fun clickView(activity: String?, view: String?, position: String?) {
        Logger.log(tag, "clickView: $activity, $view, $position")
        // Null arguments leave their keys out of the payload.
        putString("da_activity", activity)
            .putString("da_view", view)
            .putString("da_ui-position", position)
            .apply("da_click")
    }

    /**
     * 发送曝光事件
     * @param activity 当前 Activity 名称
     * @param view     被曝光的 View
     * @param rowIndex 界面位置
     */
    fun exposureView(activity: String?, view: String?, rowIndex: String?) {
        Logger.log(tag, "exposureView: $activity, $view")
        putString("da_activity", activity)
            .putString("da_view", view)
            .putString("da_ui-position", rowIndex)
            .apply("da_view_exposure")
    }
}
