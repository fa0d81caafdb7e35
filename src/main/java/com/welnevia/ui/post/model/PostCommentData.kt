/*
 * Wraps one Comment in BaseData so Gson can deserialize it as a response.
 */
package com.welnevia.ui.post.model

import com.selteto.common.model.BaseData

data class PostCommentData(
    val comment: Comment
) : BaseData()
