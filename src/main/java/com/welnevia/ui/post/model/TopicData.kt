/*
 * Wraps the paged topic list found under the JSON key topic_list.
 */
package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName
import com.selteto.common.model.BaseData

data class TopicData(
    @SerializedName("topic_list")
    val topicList: TopicList
): BaseData()
