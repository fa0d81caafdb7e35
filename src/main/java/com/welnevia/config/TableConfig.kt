/*
 * Keeps three server lookup tables (national areas, decorations and interest tags) in private
 * lists and turns their entries into CDN URLs. fetchConfig and fetchInterestTagConfig send
 * asynchronous Retrofit requests and fill a list only when its response succeeds. Until then, or
 * after a failure, every lookup returns null. The URL builders put HttpConfig.CND_URL in front, so
 * they give full addresses only after setLoginStepUrl has set it.
 */
package com.welnevia.config

import com.welnevia.gateway.GatewayManager
import com.welnevia.model.ConfigNational
import com.welnevia.model.ConfigTag
import com.welnevia.model.PersonalDecoration
import com.welnevia.net.getAvatarConfig
import com.welnevia.net.getNationalConfig
import com.welnevia.net.getTagConfig
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private var nationalList: List<ConfigNational>? = null
private var avatarList: List<PersonalDecoration>? = null
private var tagList: List<ConfigTag>? = null

fun fetchConfig() {
    // 请求国家列表
    getNationalConfig().enqueue(object : Callback<List<ConfigNational>> {
        override fun onResponse(call: Call<List<ConfigNational>>, response: Response<List<ConfigNational>>) {
            if (response.isSuccessful) {
                // A successful response with a null body leaves the list null, and a failed
                // request keeps whatever list was loaded before.
                nationalList = response.body()
            }
        }

        override fun onFailure(call: Call<List<ConfigNational>>, t: Throwable) {
            t.printStackTrace()
        }
    })
    // 请求头像列表
    getAvatarConfig().enqueue(object : Callback<List<PersonalDecoration>> {
        override fun onResponse(call: Call<List<PersonalDecoration>>, response: Response<List<PersonalDecoration>>) {
            if (response.isSuccessful) {
                avatarList = response.body()
            }
        }

        override fun onFailure(call: Call<List<PersonalDecoration>>, t: Throwable) {
            t.printStackTrace()
        }
    })

}

fun fetchInterestTagConfig() {
    val call = getTagConfig()
    call.enqueue(object : Callback<List<ConfigTag>> {
        override fun onResponse(call: Call<List<ConfigTag>>, response: Response<List<ConfigTag>>) {
            if (response.isSuccessful) {
                tagList = response.body()
            }
        }

        override fun onFailure(call: Call<List<ConfigTag>>, t: Throwable) {
            t.printStackTrace()
        }
    })
}

fun getNational(areaCode: String): ConfigNational? {
    // Linear search, and if area codes repeat, the first match wins.
    return nationalList?.find { it.areaCode == areaCode }
}

fun getAvatarFrame(id: String): PersonalDecoration? {
    return avatarList?.find { it.decorationId == id }
}

fun getAvatarFrameUrl(frameId: String?): String? {
    // A null frameId or an unknown decoration gives null, and a decorationImg of "a.png" gives
    // CND_URL + "/icon/a.png".
    return frameId?.let { getAvatarFrame(it) }?.let { HttpConfig.CND_URL + "/icon/" + it.decorationImg }
}

// 获取国旗图标
fun getNationalFlagUrl(area: String?): String? {
    return area?.let { getNational(it) }?.let { HttpConfig.CND_URL + "/icon/" + it.areaIcon }
}

fun getConfigTag(tagId: String?): ConfigTag? {
    return tagId?.let { id -> tagList?.find { it.tag_id == id } }
}

// 获取聊天气泡左侧图标
fun getMsgBgLeftIcon(qipaoFrame: String): String? {
    // An empty left image name counts as missing and returns null, not the bare icon folder URL.
    return avatarList?.find { it.decorationId == qipaoFrame }?.decorationImgLeft?.takeIf { it.isNotEmpty() }?.let(::getIconUrl)
}

// 获取聊天气泡右侧图标
fun getMsgBgRightIcon(qipaoFrame: String): String? {
    return avatarList?.find { it.decorationId == qipaoFrame }?.decorationImgRight?.takeIf { it.isNotEmpty() }?.let(::getIconUrl)
}

fun getIconUrl(albumUrl: String): String {
    return HttpConfig.CND_URL + "/icon/" + albumUrl//图标图片
}


//域名
//     * 图片类型　>> `thumb`截取过后图片，'original'原图
fun getIntactAlbumUrl(albumUrl: String): String {
    // Adds /thumb after the file name, so "x.jpg" becomes CND_URL/album/x.jpg/thumb, while
    // getCDNVideoUrl uses the same folder without the suffix.
    return HttpConfig.CND_URL + "/album/" + albumUrl+"/thumb"//截取过后图片
}

fun getCDNVideoUrl(albumUrl: String): String {
    return HttpConfig.CND_URL + "/album/" + albumUrl
}

fun getCDNVoiceUrl(albumUrl: String): String {
    return HttpConfig.CND_URL + "/voice/" + albumUrl
}

val isAndroidTest: Boolean
    get() = false


fun getUserArea(): String {
    // Reads the area from the gateway's current user info on each call.
    return GatewayManager.getInstance().mMassUserInfo.area
}


fun getAvatarUrl(): String {
    return HttpConfig.CND_URL + "/avatar/"
}

fun getAlbumUrl(): String {
    return HttpConfig.CND_URL + "/album/"
}
