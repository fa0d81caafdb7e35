/*
 * Carries one topic's name and its counts of posts, looks, stars and comments, which Gson maps
 * from snake_case keys.
 */
package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName

data class TopicDetail(
    @SerializedName("topic_id")
    val topicId: String,
    @SerializedName("topic_name")
    val topicName: String,
    @SerializedName("post_num")
    val postNum: Int,
    @SerializedName("look_num")
    val lookNum: Int,
    @SerializedName("star_num")
    val starNum: Int,
    @SerializedName("comment_num")
    val commentNum: Int
)
