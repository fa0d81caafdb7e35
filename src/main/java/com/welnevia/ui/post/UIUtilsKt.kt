/*
 * Helpers for the post screens: dp-to-pixel conversion, relative time text, short counts, Glide
 * image loading, toasts, reverse geocoding and analytics events. The Glide thumbnail calls share
 * two lazy bounds: the display width and a 380 dp height. The first sendEvent turns a PostData
 * into a numeric post type and passes it to the second, which maps that number to a name, builds
 * the parameters and reports them through Sdk.
 */
@file:JvmName("UIUtilsKt")

package com.welnevia.ui.post

import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.util.Log
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.StringRes
import com.lorritix.videoflow.R
import com.welnevia.Sdk
import com.welnevia.config.massUID
import com.welnevia.ui.post.model.PostData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.selteto.common.Common
import com.selteto.common.helper.DeviceHelper
import com.selteto.common.helper.JSONHelper
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Computed on first use, then reused; its x becomes the width bound of every thumbnail load.
 */
private val displaySize by lazy { DeviceHelper.getDisplaySize() }
/**
 * 380 dp converted with the application context on first use, e.g. 1140 px at density 3.
 */
private val maxHeight by lazy { 380.dpToPx(Common.get().context) }

fun Int.dpToPx(context: Context): Int {
    val metrics = context.resources.displayMetrics
    // Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 3 dp at
    // density 1.5 gives 4.5 + 0.5, so 5.
    return (this * metrics.density + 0.5f).toInt()
}

/**
 * 将时间戳显示为可读的文本
 */
fun Long.toVisualTime(context: Context): String {
    // 计算距今的时间差（秒）
    var timeGap: Long = System.currentTimeMillis() / 1000 - this

    val visualTime: String
    // The receiver is epoch seconds. A timestamp in the future gives a negative gap, lands here
    // and is clamped to 0 minutes.
    if (timeGap < 3600) {//1小时内的
        // Integer division, so a 150 s gap shows as 2 minutes.
        timeGap = timeGap / 60//转化成分钟
        if (timeGap < 0) {
            timeGap = 0
        }
        visualTime =
            String.format(context.getString(R.string.video_minute_ago), timeGap.toString())//多少分钟前

    } else if (timeGap < 86400) {//24小时内的
        // For example, 7300 s becomes 2 hours.
        timeGap = timeGap / 3600
        visualTime =
            String.format(context.getString(R.string.video_hours_ago), timeGap.toString())//多少小时前
    } else if (timeGap < (86400 * 10 * 36).toLong()) {//360天以内
        @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("yyyy-MM-dd",
            Locale.getDefault())
        // The seconds are multiplied by 1000 because SimpleDateFormat formats milliseconds.
        visualTime = sdf.format(this * 1000)
    } else {//在360天以外的，
        @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("yyyy-MM", Locale.getDefault())
        // Older posts show only the year and month.
        visualTime = sdf.format(this * 1000)
    }

    return visualTime
}

fun Int.toShortStr(): String {
    // Only values above 10000 are shortened, by integer division, so 25999 gives "2 W" while 10000
    // stays "10000".
    return if (this > 10000) {
        "${(this / 10000)} W"
    } else {
        this.toString()
    }
}


/**
 * Appends "/thumb" to the URL, caches both source and result on disk, and caps the decoded size at
 * screen width by maxHeight.
 */
fun glideShow(imageView: ImageView, url: String) {
    Glide.with(imageView.context)
        .load("$url/thumb")
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .override(displaySize.x, maxHeight)
        .into(imageView)
}

fun glideShow(imageView: ImageView, placeholder: Int, url: String) {
    Glide.with(imageView.context)
        .load("$url/thumb")
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .override(displaySize.x, maxHeight)
        .placeholder(placeholder)
        .into(imageView)
}

/**
 * Appends "/m128" to the URL, crops the image to a circle, and caches only the transformed result
 * on disk.
 */
fun glideShowAvatar(imageView: ImageView, url: String,showPlaceholder: Boolean =true) {

    val requestBuilder = Glide.with(imageView.context)
        .load("$url/m128")
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .apply(RequestOptions.bitmapTransform(CircleCrop()))
    // The placeholder is requested only when showPlaceholder is true, which is the default.
    if(showPlaceholder){
        requestBuilder.placeholder(R.drawable.avator_placeholder)
    }
    requestBuilder.into(imageView)
}

/**
 * Loads the URL unchanged, with the same circle crop and disk caching as the avatar but no
 * placeholder.
 */
fun glideShowAvatarFrame(imageView: ImageView, url: String) {

    Glide.with(imageView.context)
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .apply(RequestOptions.bitmapTransform(CircleCrop()))
        .into(imageView)
}

fun Context.showToast(@StringRes resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

fun Context.showToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun getAddressFromLocation(latitude: Double, longitude: Double, context: Context?): String {
    var currentCountyLevel = 0
    val locale = Locale.getDefault()
    // This call sits outside the try, so a null context throws here instead of returning an empty
    // string.
    val geocoder = Geocoder(context!!, locale)
    var addressList: MutableList<Address?>?
    var address = ""
    try {
        // Asks for at most one result. Any failure from here on is printed, and the text built so
        // far is returned.
        addressList = geocoder.getFromLocation(latitude, longitude, 1)
        if (addressList != null && addressList.isNotEmpty()) {
            val location = addressList[0]
            if (location != null) {
                if (!location.countryName.isNullOrEmpty()) {
                    // Each non-empty part is appended with a trailing space and counted, so the
                    // result keeps a final space.
                    address += location.countryName + " "
                    currentCountyLevel++
                }
                // Only one of adminArea and locality is used, and adminArea wins.
                if (!location.adminArea.isNullOrEmpty()) {
                    address += location.adminArea + " "
                    currentCountyLevel++
                } else if (!location.locality.isNullOrEmpty()) {
                    address += location.locality + " "
                    currentCountyLevel++
                }
                // featureName and then thoroughfare only fill in while fewer than two parts are
                // present. For example, a country plus an adminArea gives "Country Area " and
                // skips both.
                if (currentCountyLevel < 2) {
                    if (!location.featureName.isNullOrEmpty()) {
                        address += location.featureName + " "
                        currentCountyLevel++
                    }
                }
                if (currentCountyLevel < 2) {
                    if (!location.thoroughfare.isNullOrEmpty()) {
                        address += location.thoroughfare + " "
                        currentCountyLevel++
                    }
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return address
}

fun sendEvent(action: String, postData: PostData, duration: Long = 0, classify: String = "") {
    // Source 9, or any non-empty position, gives 3; otherwise source 10 gives 4, type 1 gives 1
    // and any other type gives 2. The 4 becomes "SameStyle" in the overload below.
    var type =
        if (postData.source != 9) {
            if (postData.position.isNullOrEmpty()) {
                if (postData.source == 10) {
                    4
                } else {
                    if (postData.type == 1) 1 else 2
                }
            } else 3
        } else {
            3
        }
    // classify is passed on as the channel parameter.
    sendEvent(action, type, postData.postId, postData.master.userId, duration, classify)
}

fun sendEvent(
    action: String,
    postType: Int = -1,
    postId: String = "",
    creator: String = "",
    duration: Long = 0,
    channel: String = "",
) {
    // Any other value, including the default -1 and the 4 above, is named "SameStyle".
    var type = when (postType) {
        1 -> "Picture"
        2 -> "Video"
        3 -> "SameScene"
        else -> "SameStyle"
    }
    try {
        val param = JSONHelper()
        param.put("massid", massUID)
        param.put("action", action)
        param.put("post_type", type)//type: 制品（Picture）、视频（Video）、视频同场景（SameScene）、视频同样式（SameStyle）、
        // Optional fields are added only when non-empty or, for duration, positive.
        if (postId.isNotEmpty()) {
            param.put("postid", postId)
        }
        if (creator.isNotEmpty()) {
            param.put("creator", creator)
        }
        if (duration > 0) {
            param.put("duration", duration)
        }
        if (channel.isNotEmpty()) {
            param.put("channel", channel)
        }
        Log.e("TAG", param.toString())
        // The same parameters go out as two events, plus a third when the action is "like".
        Sdk.getInstance().taEvent("post_opera", param.jsonObject())
        Sdk.getInstance().taEvent("native_post_opera_trigger", param.jsonObject())
        if (action == "like") {
            Sdk.getInstance().taEvent("native_post_like_trigger", param.jsonObject())
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
