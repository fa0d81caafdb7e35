/*
 * Extends BaseData with a Comment content, a MasterData master, and create_time kept as a String,
 * unlike the Long in Comment.
 */
package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName
import com.selteto.common.model.BaseData

data class CmreplyReply(
    @SerializedName("content")
    val content: Comment,
    @SerializedName("create_time")
    val createTime: String,
    val master: MasterData
) : BaseData()
