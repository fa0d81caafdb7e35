@file:JvmName("MapDataReceiverKt")

package com.welnevia.ui.map

import android.content.Context
import android.util.Log
import android.widget.ImageView
import com.welnevia.config.HttpConfig
import com.welnevia.ui.NativeInterface
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

private const val TAG = "MapManager"

fun unitySendMessage(data: String) {
    Log.e(TAG, "unitySendMessage: ${data}")
    NativeInterface.nativeInterface.sendDataToUnity(data)
}

fun getAvatarUrl(): String = HttpConfig.CND_URL + "/avatar"

fun glideShowCircle(context: Context, icon: String, imageView: ImageView) {
    // An empty icon skips loading entirely, leaving the ImageView's current image in place.
    if (icon.isNotEmpty()) {
        // For example, icon "a.png" becomes CND_URL + "/avatar/a.png", while a full https URL is
        // loaded as given.
        val imgUrl = if (!icon.contains("https://")) {
            getAvatarUrl() + "/" + icon
        } else {
            icon
        }
        Glide.with(context)
            .load(imgUrl)
            .transform(CircleCrop())
            .into(imageView)
    }
}

fun glideShowCorners(context: Context, icon: String, imageView: ImageView) {
    if (icon.isNotEmpty()) {
        val imgUrl = if (!icon.contains("https://")) {
            getAvatarUrl() + "/" + icon
        } else {
            icon
        }
        Glide.with(context)
            .load(imgUrl)
            .transform(RoundedCorners(9))
            .into(imageView)
    }
}
