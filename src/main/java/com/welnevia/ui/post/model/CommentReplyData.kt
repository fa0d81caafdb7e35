/*
 * Gson maps JSON into one comment plus a list of nested replies; either may be null when its key
 * is absent.
 */
package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName
import com.selteto.common.model.BaseData

data class CommentReplyData(
    @SerializedName("comment_reply")
    val commentReply: Comment?,
    @SerializedName("cmreply_reply")
    val cmreplyReply: List<CmreplyReply>?
) : BaseData()
