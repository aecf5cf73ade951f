/*
 * Builds the single OkHttpClient from a RetrofitConfig, adding the domain interceptor when one was
 * set beforehand.
 */
package com.galtenor.kxqp.util

import com.melsanor.dzang.network.retrofit.DomainInterceptor
import com.melsanor.dzang.network.retrofit.RetrofitConfig
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** The app's one HTTP client; every request goes through the domain interceptor set at start. */
object RetrofitUtil {

    private var domainInterceptor: DomainInterceptor? = null

    /**
     * Reading client before init throws UninitializedPropertyAccessException.
     */
    lateinit var client: OkHttpClient
        private set

    fun setDomainInterceptor(interceptor: DomainInterceptor) {
        domainInterceptor = interceptor
    }

    fun init(config: RetrofitConfig) {
        val builder = OkHttpClient.Builder()
            .connectTimeout(config.timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(config.timeoutSeconds, TimeUnit.SECONDS)
            .cache(Cache(config.cacheDir, config.cacheBytes))
        // The interceptor is read only here, so setDomainInterceptor must come before init; a
        // later call leaves the built client unchanged.
        domainInterceptor?.let { builder.addInterceptor(it) }
        client = builder.build()
    }
}
