/*
 * Builds two lazily created Retrofit clients over the same interface and wraps its endpoints in
 * top-level helpers. The launch client serves the IP-location and gateway lookups, with shorter
 * timeouts plus an overall call timeout. The other client serves the token-bearing uploads,
 * complaints and config table downloads. Launch lookups answer through callbacks and keep a
 * file-level retry counter per endpoint, which is reset on every final outcome. The other helpers
 * return an unexecuted Call or, for complaint, suspend until the body is parsed.
 */
package com.welnevia.net

import android.util.Log
import com.welnevia.config.HttpConfig
import com.welnevia.config.area
import com.welnevia.config.massUserToken
import com.welnevia.gateway.GatewayConfig
import com.welnevia.gateway.GatewayManager
import com.welnevia.model.Area
import com.welnevia.model.BaseArea
import com.welnevia.model.ConfigNational
import com.welnevia.model.ConfigTag
import com.welnevia.model.PersonalDecoration
import com.welnevia.model.TxCosAuth
import com.selteto.common.SDKLog
import com.selteto.common.model.BaseData
import com.selteto.common.model.DeviceInfo
import com.selteto.common.net.HttpCallback
import com.selteto.common.net.MassHttpLoggingInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Created on first use, so the SDKLog level is read once at that moment and later level changes do
 * not reach the client.
 */
private val retrofitService: RetrofitApiService by lazy { initHttpService() }
private val launchRetrofitService: RetrofitApiService by lazy { initLaunchHttpService() }

/**
 * The call timeout caps the whole exchange at 8 s, although a 4 s connect followed by a 6 s read
 * could otherwise run to 10 s or more.
 */
private const val LAUNCH_CALL_TIMEOUT_SECONDS = 8L
private const val LAUNCH_CONNECT_TIMEOUT_SECONDS = 4L
private const val LAUNCH_READ_TIMEOUT_SECONDS = 6L
private const val LAUNCH_WRITE_TIMEOUT_SECONDS = 6L

/**
 * With 0 as the limit, the retry branches in getAddressWithIP and getGateway are not taken, and
 * the first failure goes straight to the callback.
 */
private const val LAUNCH_GET_ADDRESS_MAX_RETRY = 0
private const val LAUNCH_GET_GATEWAY_MAX_RETRY = 0

/**
 * Each counter is shared by all in-flight calls of its endpoint. It is cleared on success and
 * after the final failure, so the next lookup starts at zero.
 */
private var getAddressWithIPRetryCount = 0
private var getGatewayRetryCount = 0




private fun initHttpService(): RetrofitApiService {
    // Only level 5 logs full request and response bodies; every other level logs nothing.
    val logLevel = if (SDKLog.getLevel() == 5) {
        MassHttpLoggingInterceptor.Level.BODY
    } else {
        MassHttpLoggingInterceptor.Level.NONE
    }
    // No call timeout is set here, so only the 7 s connect and 12 s read and write limits apply,
    // each to its own phase.
    val client = OkHttpClient.Builder()
        .addInterceptor(MassHttpLoggingInterceptor().setLevel(logLevel))
        .connectTimeout(7, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .writeTimeout(12, TimeUnit.SECONDS)
        .build()

    val retrofit = Retrofit.Builder()
        .client(client)
        .baseUrl(HttpConfig.BASE_URL_GO)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
    return retrofit.create(RetrofitApiService::class.java)
}

private fun initLaunchHttpService(): RetrofitApiService {
    val logLevel = if (SDKLog.getLevel() == 5) {
        MassHttpLoggingInterceptor.Level.BODY
    } else {
        MassHttpLoggingInterceptor.Level.NONE
    }
    // 启动阶段使用较短的超时
    val client = OkHttpClient.Builder()
        .addInterceptor(MassHttpLoggingInterceptor().setLevel(logLevel))
        .connectTimeout(LAUNCH_CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(LAUNCH_READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(LAUNCH_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .callTimeout(LAUNCH_CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()

    val retrofit = Retrofit.Builder()
        .client(client)
        .baseUrl(HttpConfig.BASE_URL_GO)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
    return retrofit.create(RetrofitApiService::class.java)
}






/**
 * 获取位置信息
 */
fun getAddressWithIP(callback: (data: Area?) -> Unit) {
    // Uses the interface defaults for both url and query. Retrofit runs the callback on its
    // callback executor, which on Android is the main thread.
    launchRetrofitService.getAddressWithIP().enqueue(object : Callback<BaseArea> {
        override fun onResponse(call: Call<BaseArea>, response: Response<BaseArea>) {
            val body = response.body()
            // A 2xx status whose body is absent counts as a failure and falls through to the retry
            // or null branches.
            if (response.isSuccessful && body != null) {
                getAddressWithIPRetryCount = 0
                callback(body.data)
            } else if (getAddressWithIPRetryCount < LAUNCH_GET_ADDRESS_MAX_RETRY) {
                getAddressWithIPRetryCount++
                getAddressWithIP(callback)
            } else {
                getAddressWithIPRetryCount = 0
                callback(null)
            }
        }

        // Network errors, timeouts (including the 8 s call timeout) and cancellation all arrive
        // here.
        override fun onFailure(call: Call<BaseArea>, t: Throwable) {
            if (getAddressWithIPRetryCount < LAUNCH_GET_ADDRESS_MAX_RETRY) {
                getAddressWithIPRetryCount++
                getAddressWithIP(callback)
            } else {
                getAddressWithIPRetryCount = 0
                callback(null)
            }
        }
    })
}

/**
 * Gathers the device and app fields at call time and posts them to the given gateway url, with the
 * imei field sent as an empty string.
 */
fun getGateway(url: String, httpCallback: HttpCallback) {
    val deviceId = DeviceInfo.getDeviceId()
    val appVersion = GatewayConfig.getInstance().appVersion
    val version = GatewayConfig.getInstance().version
    // Reads areaCode from the shared area config; this local shadows that property for the rest of
    // the function.
    val area = area.areaCode
    val loginChannel = GatewayConfig.getInstance().loginChannel
    launchRetrofitService.getGateway(
        url,
        "android",
        deviceId, appVersion,
        version, area, loginChannel, ""
    ).enqueue(object : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            val body = response.body()
            if (response.isSuccessful && body != null) {
                getGatewayRetryCount = 0
                // body.string() reads the whole body and closes it, so the raw text is handed over
                // exactly once.
                httpCallback.onSuccess(body.string())
            } else if (getGatewayRetryCount < LAUNCH_GET_GATEWAY_MAX_RETRY) {
                getGatewayRetryCount++
                getGateway(url, httpCallback)
            } else {
                getGatewayRetryCount = 0
                // Non-2xx replies report code 4001 with the server's error text, or an empty
                // string when there is none.
                httpCallback.onFail(4001, response.errorBody()?.string() ?: "")
            }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            if (getGatewayRetryCount < LAUNCH_GET_GATEWAY_MAX_RETRY) {
                getGatewayRetryCount++
                getGateway(url, httpCallback)
            } else {
                getGatewayRetryCount = 0
                // Transport failures use the same code 4001 but pass the exception message, which
                // may be null.
                httpCallback.onFail(4001, t.message)
            }
        }
    })
}

/**
 * @param type 投诉类型
 * @param defendant 投诉用户id
 * @param dynamicId 动态id
 * @param ugcGoodsId 商品id
 * @param roomId 房间id
 * @param groupId 分组id
 * @param complaintContentId 投诉理由id
 * @param cosPathList 图片
 * @param complaintDesc 理由
 */
suspend fun complaint(
    type: Int,
    defendant: String,
    dynamicId: String? = "",
    ugcGoodsId: String? = "",
    roomId: String? = "",
    groupId: String? = "",
    complaintContentId: Array<Int>,
    cosPathList: String,
    complaintDesc: String
): BaseData {
    Log.e("TAG", "complaint: $cosPathList")
    // @Url makes this full string decide the target, not the base URL configured on
    // retrofitService.
    val url = HttpConfig.BASE_URL_GO + "sys/complaint/submit"
    return retrofitService.complaint(
        getToken(),
        url,
        type,
        defendant,
        dynamicId,
        ugcGoodsId,
        roomId,
        groupId,
        complaintContentId,
        cosPathList,
        complaintDesc
    )
}

/**
 * 获取腾讯cos权限
 */
fun getAliCosAuth(): Call<TxCosAuth> {
    val url = HttpConfig.BASE_URL_PHP + "upload/uploadCosEmpower"
    // The token is read fresh from GatewayManager on each call. The returned Call has not run yet,
    // so the caller picks enqueue or execute.
    return retrofitService.uploadCosEmpower(url, getToken())
}


fun videoYoutubeDownloadFinish(
    newUrl: String,
    originUrl: String,
): Call<BaseData> {
    val url = HttpConfig.BASE_URL_PHP + "video/videoYoutubeDownloadFinish"
    return retrofitService.videoYoutubeDownloadFinish(
        url,
        getToken(),
        newUrl,
        originUrl,
    )
}

fun downloadYoutubeConfig(): Call<ResponseBody>{
    // The absolute address bypasses the client's base URL. The response is streamed, so the caller
    // must consume it and close it.
    val url = "https://storage.sdk.example/youtube/youtube_config.json"
    return retrofitService.downloadYoutubeConfig(url)
}
/**
 * 工具类方法
 */
private fun getToken(): String {
    return GatewayManager.getInstance().massToken
}

/**
 * 获取配置化Table
 */
fun getAvatarConfig(): Call<List<PersonalDecoration>> {
    // The path is the CDN base, then /config_new/, the table version and the file name. Changing
    // TABLE_VERSION switches all three config tables at once.
    val url = HttpConfig.CND_URL + "/config_new/" + HttpConfig.TABLE_VERSION + "/metaverse_personal_decoration.json"
    return retrofitService.getConfigTable(url)
}

fun getNationalConfig(): Call<List<ConfigNational>> {
    val url = HttpConfig.CND_URL + "/config_new/" + HttpConfig.TABLE_VERSION + "/metaverse_app_area.json"
    return retrofitService.getNationalConfig(url)
}

fun getTagConfig(): Call<List<ConfigTag>> {
    val url = HttpConfig.CND_URL + "/config_new/" + HttpConfig.TABLE_VERSION + "/metaverse_tag.json"
    return retrofitService.getTagConfig(url)
}

/**
 *  获取用户token
 */
fun getUserToken() = massUserToken
