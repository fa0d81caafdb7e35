/*
 * Wraps one topic's detail, which Gson reads from the topic_data JSON key.
 */
package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName
import com.selteto.common.model.BaseData

data class TopicDetailData(
    @SerializedName("topic_data")
    val topicDetail: TopicDetail
): BaseData()
