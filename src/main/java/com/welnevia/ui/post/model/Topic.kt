/*
 * Holds one topic entry of a topic list, which Gson reads from snake_case JSON keys into camelCase
 * properties.
 */
package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName
import com.selteto.common.model.BaseData

data class Topic(
    @SerializedName("topic_id")
    val topicId: String,
    @SerializedName("topic_name")
    val topicName: String,
    @SerializedName("score")
    val score: Int,
    @SerializedName("level")
    val level: Int,
    @SerializedName("rank")
    val rank: Int
): BaseData()
