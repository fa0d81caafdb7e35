/*
 * Holds one page of topics with its paging values; with no SerializedName, Gson matches JSON keys
 * to these property names.
 */
package com.welnevia.ui.post.model

data class TopicList(
    val page: Int,
    val pageSize: Int,
    val total: Int,
    val list: List<Topic>
)
