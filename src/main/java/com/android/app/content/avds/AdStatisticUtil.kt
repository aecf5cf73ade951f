/*
 * Records when the latest load of each ad type started, then sends BI events through BiReport that
 * carry the time elapsed since that start. The public methods fix the type code (4 splash, 2
 * interstitial, 1 banner) and the position key, then share setLoadTime and upload. setLoadTime
 * must run before the matching show call: a show with no recorded load sends nothing. The loads
 * map is concurrent, so loads and uploads may come from different threads.
 */
package com.android.app.content.avds

import android.content.Context
import com.android.app.content.avds.stat.names.AdCodeNames
import com.example.bytedancebi.BiReport
import java.util.concurrent.ConcurrentHashMap

/** Load and show statistics of splash, interstitial and banner ads, sent through BiReport. */
object AdStatisticUtil {

    /** Ad positions: the code the managers use and the key the ad server knows. */
    enum class AD_POSITION(val code: Int, val key: String) {
        OTHER(0, "other"), MAIN(1, "main"), APP(2, "app"), SHORT(3, "short"), HOME(4, "home")
    }

    /**
     * A snapshot of one load: its position key, its tag and its start time in milliseconds.
     */
    private class Load(val position: String, val tag: String?, val time: Long)

    /** The last load started, by ad type code (4 splash, 2 interstitial, 1 banner). */
    private val loads = ConcurrentHashMap<Int, Load>()

    @JvmStatic
    fun getAdPosition(position: AD_POSITION): String = position.key

    @JvmStatic
    fun getAdPosition(position: Int): AD_POSITION =
        AD_POSITION.values().firstOrNull { it.code == position } ?: AD_POSITION.OTHER

    @JvmStatic
    fun setSplashLoadTime(position: AD_POSITION, tag: String?) = setLoadTime(4, position.key, tag)

    @JvmStatic
    fun uploadSplashAction(context: Context, position: AD_POSITION, tag: String?, action: Int) =
        upload(4, position.key, tag, action)

    @JvmStatic
    fun uploadSplashShow(context: Context) = uploadShow(4)

    @JvmStatic
    fun setInserLoadTime(position: AD_POSITION, tag: String?) = setLoadTime(2, position.key, tag)

    @JvmStatic
    fun uploadInsertAction(context: Context, position: AD_POSITION, tag: String?, action: Int) =
        upload(2, position.key, tag, action)

    @JvmStatic
    fun uploadInsertShow(context: Context) = uploadShow(2)

    /**
     * Banners are always reported at the MAIN position.
     */
    @JvmStatic
    fun setBannerLoadTime(tag: String?) = setLoadTime(1, AD_POSITION.MAIN.key, tag)

    @JvmStatic
    fun uploadBannerAction(context: Context, tag: String?, action: Int) =
        upload(1, AD_POSITION.MAIN.key, tag, action)

    private fun setLoadTime(type: Int, position: String, tag: String?) {
        loads[type] = Load(position, tag, System.currentTimeMillis())
    }

    private fun uploadShow(type: Int) {
        // Action 3 reuses the position and tag saved at load time, not the current ones.
        loads[type]?.let { upload(type, it.position, it.tag, 3) }
    }

    /** action: 1 load started, 2 best ad chosen, 3 shown; with the time since the load started. */
    private fun upload(type: Int, position: String, tag: String?, action: Int) {
        val load = loads[type]
        BiReport.newInstance()
            .putString("da_ad_type_new", AdCodeNames.getTypeName(type))
            .putString("da_ad_position", position)
            .putString("da_tag", tag)
            .putInt("da_ad_action", action)
            .putLong("da_ad_load_elapsed", if (load == null) 0L else System.currentTimeMillis() - load.time)
            .apply("da_ad_load_action")
    }
}
