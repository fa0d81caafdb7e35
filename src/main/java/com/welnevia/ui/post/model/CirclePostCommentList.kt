/*
 * One page of comments with paging counters; only commentNum uses a snake_case JSON key.
 */
package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName

data class CirclePostCommentList(
    val list: List<Comment>?,
    val page: Int,
    val pageSize: Int,
    val total: Int,
    @SerializedName("comment_num")
    val commentNum : Int
)
