/*
 * Loads URLs into an ImageView through Glide in three styles: rounded corners, plain with a
 * placeholder, or a circular avatar. Each request is tied to the view's context.
 */
package com.welnevia.utils

import android.widget.ImageView
import com.welnevia.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.selteto.common.helper.toPx

fun glideShow(imageView: ImageView, url: String) {
    Glide.with(imageView.context)
        .load(url)
        .apply(RequestOptions.bitmapTransform(RoundedCorners(toPx(4))))
        .into(imageView)
}


fun glideShow(imageView: ImageView, placeholder: Int,url: String) {
    Glide.with(imageView.context)
        .load(url)
        .placeholder(placeholder)
        .into(imageView)
}

fun glideShowAvatar(imageView: ImageView, url: String) {
    Glide.with(imageView.context)
        .load("$url/m128")
        .placeholder(R.drawable.avator_placeholder)
        .apply(RequestOptions.bitmapTransform(CircleCrop()))
        .into(imageView)
}
