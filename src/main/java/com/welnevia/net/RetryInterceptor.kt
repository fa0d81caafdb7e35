/*
 * Adds an OkHttp interceptor that repeats a request while its response is not 2xx, up to
 * maxRetries extra attempts. It returns the last response, even if that one still failed.
 */
package com.welnevia.net

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

// 网络请求重试拦截器
class RetryInterceptor(private val maxRetries: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // Each request keeps its own retry count.
        var retryCount = 0
        var response = chain.proceed(request)

        Log.e("RetryInterceptor", "intercept: ${response.isSuccessful}  $retryCount" )
        // With maxRetries 2 and steady failures, proceed runs three times.
        while (!response.isSuccessful && retryCount < maxRetries) {
            retryCount++
            response.close() // 关闭前一个失败的响应
            response = chain.proceed(request) // 重试请求
        }
        return response
    }
}
