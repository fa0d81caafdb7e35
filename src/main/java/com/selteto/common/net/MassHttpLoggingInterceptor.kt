/*
 * Wraps OkHttp's HttpLoggingInterceptor, sending each log line to SDKLog under the tag Http, and
 * lets the level be chosen through its own enum.
 */
package com.selteto.common.net

import com.selteto.common.SDKLog
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Logs OkHttp requests and responses through SDKLog at the chosen level.
 */
class MassHttpLoggingInterceptor : Interceptor {

    enum class Level { NONE, BASIC, HEADERS, BODY }

    private val delegate = HttpLoggingInterceptor { message -> SDKLog.i("Http", message) }

    fun setLevel(level: Level): MassHttpLoggingInterceptor {
        // Maps by constant name, so each Level here must keep a name that exists in
        // HttpLoggingInterceptor.Level, or valueOf throws.
        delegate.setLevel(HttpLoggingInterceptor.Level.valueOf(level.name))
        return this
    }

    override fun intercept(chain: Interceptor.Chain): Response = delegate.intercept(chain)
}
