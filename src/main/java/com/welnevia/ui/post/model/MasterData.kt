package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName

/**
 * follow is the only var, so follow state can change in place.
 */
data class MasterData(
    @SerializedName("user_id")
    val userId: String,//用户 id
    val nickname: String,//昵称
    val avatar: String,//头像
    var follow: Int,//是否已关注
    @SerializedName("avatar_frame")
    val avatarFrame: String,//头像框
    val area: String,//地区名称
)
