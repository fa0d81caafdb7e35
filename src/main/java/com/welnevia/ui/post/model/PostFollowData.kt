/*
 * Wraps one page of posts, read from post_list, in a BaseData response.
 */
package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName
import com.selteto.common.model.BaseData

data class PostFollowData(
    @SerializedName("post_list") val postList: PostList
): BaseData()
