/*
 * Holds one topic search hit, carrying only the topic's id and name.
 */
package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName

data class TopicSearch(
    @SerializedName("topic_id")
    val topicId: String,
    @SerializedName("topic_name")
    val topicName: String
)
