package com.selteto.common.model

import com.google.gson.annotations.SerializedName

/**
 * 群成员信息
 * @param userId  用户ID
 * @param nickname   昵称
 * @param cNickName   彩昵称
 * @param nicknameFrame   昵称框
 * @param avatar   头像
 * @param area   地区
 * @param avatarFrame   头像框
 * @param goldCount   金币
 * @param diamondCount   钻石
 * @param yuanbaoCount   元宝
 * @param vipExpireTime   vip到期时间
 * @param guildId   公会ID
 * @param guildName  公会
 * @param guildIdentity   公会身份
 * @param vip_level  VIP等级
 */
data class MassUserInfo(

    @SerializedName("user_id")
    val userId: String,

    val nickname: String,

    @SerializedName("cnickname")
    val cNickName: String,

    @SerializedName("nickname_frame")
    val nicknameFrame: String,

    var avatar: String,

    @SerializedName("mould_id")
    val mouldId: String,

    @SerializedName("area")
    val area: String,

    @SerializedName("avatar_frame")
    var avatarFrame: String,

    @SerializedName("jb")
    var goldCount: Int,

    @SerializedName("zs")
    var diamondCount: Int,

    @SerializedName("yb")
    var yuanbaoCount: Int,

    @SerializedName("qipao_frame")
    var qipaoFrame: String = "", // 气泡

    @SerializedName("vip_etime")
    val vipExpireTime: Long,

    @SerializedName("guild_id")
    var guildId: String,

    @SerializedName("guild_name")
    val guildName: String,

    @SerializedName("guild_identity")
    val guildIdentity: String,

    var guildIcon: String? = "",

    @SerializedName("vip_level")
    var vip_level: String = "", // VIP等级

    @SerializedName("user_level")
    val userLevel: Int = 1

)
