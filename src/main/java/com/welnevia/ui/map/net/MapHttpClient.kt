/*
 * Exposes suspend calls to the map backend through one lazily built Retrofit service. mapNear and
 * updateVisibility each pass a full URL under HttpConfig.BASE_URL_GO and the current mass user
 * token. Gson then decodes the reply into NearData or BaseData.
 */
package com.welnevia.ui.map.net

import android.location.Location

import com.welnevia.config.HttpConfig
import com.welnevia.config.getMassUserToken
import com.welnevia.ui.map.medal.NearData
import com.selteto.common.SDKLog
import com.selteto.common.model.BaseData

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Built on first access and reused afterwards, so the SDK log level is read only once; later
 * SDKLog level changes don't alter logging.
 */
private val mapHttpService by lazy {
    initHttpService()
}

private fun initHttpService(): MapNetService {
    // Full request/response logging only when the SDK log level is 5
    val loggingInterceptor = HttpLoggingInterceptor()
        .setLevel(if (SDKLog.getLevel() == 5) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
    // Connect, read and write each time out after 15 seconds.
    val okHttpClientBuilder = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
    val retrofit = Retrofit.Builder()
        .client(okHttpClientBuilder.build())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(HttpConfig.BASE_URL_GO)
        .build()
    return retrofit.create(MapNetService::class.java)
}

fun getToken(): String = getMassUserToken()

/**
 * Coordinates and zoom are forwarded as strings, and showPosition becomes the text "true" or
 * "false".
 */
suspend fun mapNear(
    topLeftLat: String,
    topLeftLong: String,
    bottomRightLat: String,
    bottomRightLong: String,
    lat: String,
    long: String,
    zoomLevel: String,
    showPosition: Boolean
): NearData = mapHttpService.mapNear(
    "${HttpConfig.BASE_URL_GO}maps/near",
    getToken(),
    topLeftLat, topLeftLong, bottomRightLat, bottomRightLong, lat, long,
    zoomLevel,
    showPosition.toString(),
    ""
)

/**
 * A null location sends no lat or long fields, because Retrofit skips null form values.
 */
suspend fun updateVisibility(location: Location?, visibility: Boolean): BaseData = mapHttpService.updatePosition(
    "${HttpConfig.BASE_URL_GO}maps/updatePosition",
    token = getToken(),
    lat = location?.latitude,
    long = location?.longitude,
    showPosition = visibility
)
