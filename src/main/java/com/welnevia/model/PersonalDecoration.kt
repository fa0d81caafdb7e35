package com.welnevia.model

import com.google.gson.annotations.SerializedName

/**
    功能描述：个人信息头像框数据类
 */
data class PersonalDecoration(
    /**
     * ID
     */
    @SerializedName("")
    val id: String,
    /**
     * 头像框
     */
    @SerializedName("decoration_img")
    val decorationImg: String,
    /**
     * 头像框ID
     */
    @SerializedName("decoration_id")
    val decorationId: String,
    /**
     * 左侧装饰图
     */
    @SerializedName("decoration_img_left")
    val decorationImgLeft: String,
    /**
     * 右侧装饰图
     */
    @SerializedName("decoration_img_right")
    val decorationImgRight: String
)
