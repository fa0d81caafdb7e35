/*
 * Paged list of PostData with page metadata mapped from snake_case JSON keys; currentName receives
 * the current_page value.
 */
package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName

data class CircleRecommend(
    val list: List<PostData>?,
    @SerializedName("current_page")
    val currentName: Int,
    val total: Int,
    @SerializedName("last_page")
    val lastPage: Int,
    @SerializedName("per_page")
    val perPage: Int
)
