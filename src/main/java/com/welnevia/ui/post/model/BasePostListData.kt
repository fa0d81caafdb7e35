/*
 * Extends BaseData with posts read from the JSON key post_list; list may be null.
 */
package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName
import com.selteto.common.model.BaseData

data class BasePostListData(
    @SerializedName("post_list")
    val list : List<PostData>?
) : BaseData()
