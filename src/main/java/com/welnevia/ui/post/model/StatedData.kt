/*
 * Gathers optional status fields in a BaseData response: follow and star flags, zanNum and starNum
 * counts, and a share link and code. Each field defaults to null, so a caller must check for null
 * before using any of them.
 */
package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName
import com.selteto.common.model.BaseData

data class StatedData(
    val follow:Int? = null,
    val stared: Int? = null,
    @SerializedName("zan_num")
    val zanNum: Int? = null,
    @SerializedName("star_num")
    val starNum: Int? = null,
    @SerializedName("share_url")
    val shareUrl: String? = null,
    @SerializedName("share_code")
    val shareCode: String? = null
): BaseData()
