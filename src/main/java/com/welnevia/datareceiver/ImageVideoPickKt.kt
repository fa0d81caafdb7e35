/*
 * Turns a pick request into arguments for ImageVideoFragment and adds that fragment to the
 * activity, which opens the system picker.
 */
@file:JvmName("ImageVideoPickKt")

package com.welnevia.datareceiver

import android.os.Bundle
import com.welnevia.R
import com.welnevia.Sdk
import com.selteto.common.helper.JSONHelper

private const val TAG = "ImageVideoPick"
internal fun pick(jsonHelper: JSONHelper){
    val dataJson = jsonHelper.getJSONObject("data")
    val type = dataJson.getString("type")
    // Without a size one item is picked; imageSize, which defaults to 1080, becomes both the
    // maximum width and the maximum height.
    val size = dataJson.getInt("size",1)
    val imageSize = dataJson.getInt("imageSize",1080)

    val activity = Sdk.getInstance().fragmentActivity
    // The non-null assertion throws when the request carries no type.
    showImageVideoFragment(size,imageSize,imageSize,type!!)
}

/**
 *
 * @param size 选择的文件数量
 * @param type 选择的文件类型
 */
fun showImageVideoFragment(size: Int,maxWidth: Int,maxHeight: Int,type:String) {
    val args = Bundle()
    args.putInt("size", size)
    args.putString("type", type)
    args.putInt("max_width", maxWidth)
    args.putInt("max_height", maxHeight)
    val imageVideo = ImageVideoFragment()
    imageVideo.arguments = args
    val fragmentManager = Sdk.getInstance().fragmentActivity.supportFragmentManager
    // The fragment goes into R.id.fragment_content, and its onCreate then launches the picker.
    fragmentManager.beginTransaction().add(R.id.fragment_content, imageVideo).commit()

}
