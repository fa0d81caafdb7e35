/*
 * Declares the Retrofit endpoints behind the top-level network helpers. Every method takes its
 * full address through @Url, so the base URL set on the builder does not choose the target when
 * that address is absolute. Most methods return a Call that the caller must enqueue or execute.
 * complaint is a suspend function and returns the parsed BaseData directly.
 */
package com.welnevia.net

import com.welnevia.model.BaseArea
import com.welnevia.model.ConfigNational
import com.welnevia.model.ConfigTag
import com.welnevia.model.PersonalDecoration
import com.welnevia.model.TxCosAuth
import com.selteto.common.model.BaseData
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface RetrofitApiService {

    @GET
    @Streaming
    fun downloadYoutubeConfig( @Url url: String):Call<ResponseBody>

    @FormUrlEncoded
    @POST
    fun videoYoutubeDownloadFinish(
        @Url url: String,
        @Field("token") token: String,
        @Field("new_url") newUrl: String,
        @Field("origi_url") originUrl: String,
    ): Call<BaseData>

    /**
     * Gson parses the body straight into a list, so the file must hold a JSON array for the call
     * to succeed.
     */
    @GET
    fun getConfigTable(@Url url: String): Call<List<PersonalDecoration>>

    @FormUrlEncoded
    @POST
    fun uploadCosEmpower(@Url url: String, @Field("token") token: String): Call<TxCosAuth>

    /**
     * The token goes in a header literally named Bearer. Nullable ids are left out of the form
     * when they are null. Each complaint_content_id element is sent as its own repeated field of
     * that name.
     */
    @FormUrlEncoded
    @POST
    suspend fun complaint(
        @Header("Bearer") token: String,
        @Url url: String,
        @Field("type") type: Int,
        @Field("defendant") defendant: String,
        @Field("dynamic_id") dynamicId: String?,
        @Field("ugc_goods_id") ugcGoodsId: String?,
        @Field("roomId") roomId: String?,
        @Field("groupId") groupId: String?,
        @Field("complaint_content_id") complaintContentId: Array<Int>,
        @Field("complaint_url") complaintUrl: String,
        @Field("complaint_desc") complaintDesc: String,
    ): BaseData

    @GET
    fun getNationalConfig(@Url url: String): Call<List<ConfigNational>>

    @GET
    fun getTagConfig(@Url url: String): Call<List<ConfigTag>>

    // 获取IP
    @GET
    fun getAddressWithIP(
        @Url url: String = "https://api.sdk.example/common/sys/ip",
        @Query("ip") ipString: String = "https://api.sdk.example/common/sys/ip?ip="
    ): Call<BaseArea>

    /**
     * 获取网关地址
     */
    @FormUrlEncoded
    @POST
    fun getGateway(
        @Url url: String,
        @Field("sys") sys: String,
        @Field("device_id") deviceId: String,
        @Field("appVersion") appVersion: String,
        @Field("version") version: String,
        @Field("area") area: String,
        @Field("channel") channel: String,
        @Field("imei") imei: String
    ): Call<ResponseBody>
}
