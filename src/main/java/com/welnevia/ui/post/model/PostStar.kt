/*
 * Star flag and resulting star count, read from star_num, in a BaseData response.
 */
package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName
import com.selteto.common.model.BaseData

data class PostStar(
    val stared: Int,
    @SerializedName("star_num")
    val starNum: Int

) : BaseData () {
}
