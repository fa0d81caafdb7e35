/*
 * Retrofit declarations for the two form-encoded map POST calls. Each call receives its full URL
 * through @Url, which overrides the base URL set in the client.
 */
package com.welnevia.ui.map.net

import com.welnevia.ui.map.medal.NearData
import com.selteto.common.model.BaseData

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface MapNetService {

    /**
     * The token travels in a request header named Bearer, and everything else goes as form fields
     * decoded into NearData.
     */
    @FormUrlEncoded
    @POST
    suspend fun mapNear(
        @Url url: String,
        @Header("Bearer") token: String,
        @Field("top_left_lat") topLeftLat: String,
        @Field("top_left_long") topLeftLong: String,
        @Field("bottom_right_lat") bottomRightLat: String,
        @Field("bottom_right_long") bottomRightLong: String,
        @Field("lat") lat: String,
        @Field("long") long: String,
        @Field("zoom_level") zoomLevel: String,
        @Field("show_position") showPosition: String,
        @Field("data_type") dataType: String
    ): NearData

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST
    suspend fun updatePosition(
        @Url url: String,
        @Field("token") token: String,
        @Field("lat") lat: Double?,
        @Field("long") long: Double?,
        @Field("show_position") showPosition: Boolean
    ): BaseData
}
