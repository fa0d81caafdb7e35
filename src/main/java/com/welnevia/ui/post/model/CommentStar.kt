/*
 * Gson maps the stared value and the "zan_num" count into one BaseData response.
 */
package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName
import com.selteto.common.model.BaseData

data class CommentStar(
    val stared: Int,
    @SerializedName("zan_num")
    val zanNum: Int
) : BaseData()
