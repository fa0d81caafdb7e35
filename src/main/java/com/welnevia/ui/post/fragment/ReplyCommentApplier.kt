/*
 * Links a newly created reply to the comment being replied to, then inserts it into the adapter
 * under that comment's id.
 */
package com.welnevia.ui.post.fragment

import com.welnevia.ui.post.model.CommentReplyData

internal fun PostDetailFragment.applyReplyComment(data: CommentReplyData) {
    val commentReply = data.commentReply
    if (commentReply != null) {
        commentReply.parentComment = replyComment
        // replyComment must still be set here, or the !! throws.
        commentAdapter?.insertReply(replyComment!!.commentId, commentReply)
    }
}
