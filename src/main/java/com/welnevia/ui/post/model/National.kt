package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName

/**
 * is_open and sticky are kept as String rather than Boolean, so callers compare their text values.
 */
data class National(
    val id: String,//国家 id
    @SerializedName("area_code")
    val areaCode: String,//地区代码
    @SerializedName("area_name")
    val areaName: String,//名称
    @SerializedName("area_icon")
    val areaIcon: String,//国家 icon
    @SerializedName("area_icon_square")
    val areaIconSquare: String,//方形国家 icon
    @SerializedName("is_open")
    val isOpen: String,//是否开启国家论坛
    @SerializedName("sticky")
    val sticky: String,//是否置顶
)
