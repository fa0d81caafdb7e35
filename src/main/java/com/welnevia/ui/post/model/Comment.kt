/*
 * Comment with vote counts, author data and nested replys, forming a tree through parentComment.
 */
package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName

/**
 * parentComment, zanNum, postId and stared are mutable vars; parentComment defaults to null.
 */
data class Comment(
    @SerializedName("comment_id")
    val commentId : String,
    val content: String,
    /**
     * 回复个数
     */
    @SerializedName("replys_num")
    val replyNum: Int,
    val replys: List<Comment>,
    /**
     * 父楼层
     */
    var parentComment : Comment? = null,
    @SerializedName("zan_num")
    var zanNum: Int,
    @SerializedName("cai_num")
    val caiNum: Int,
    @SerializedName("post_id")
    var postId : String,
    val master: MasterData,
    @SerializedName("create_time")
    val createTime: Long,
    var stared : Int
)
