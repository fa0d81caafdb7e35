package com.welnevia.ui.post.fragment

import com.welnevia.ui.post.model.CommentReplyData
import com.welnevia.ui.post.net.circlePostCommentReply

internal suspend fun PostDetailFragment.replyCommentRequest(
    content: String
): CommentReplyData {
    // Both postData and replyComment must be non-null, or the !! throws before any request is
    // sent.
    return circlePostCommentReply(postData!!.postId, replyComment!!.commentId, content)
}
