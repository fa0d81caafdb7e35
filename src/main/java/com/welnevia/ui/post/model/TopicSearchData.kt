/*
 * Holds search hits as a plain list under topic_list, without the paging values of TopicList.
 */
package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName
import com.selteto.common.model.BaseData

data class TopicSearchData(
    @SerializedName("topic_list")
    val topicList: List<TopicSearch>
): BaseData()
