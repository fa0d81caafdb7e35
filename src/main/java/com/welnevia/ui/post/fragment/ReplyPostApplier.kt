/*
 * Links a newly created top-level comment to its post by id and inserts it into the adapter.
 */
package com.welnevia.ui.post.fragment

import com.welnevia.ui.post.model.PostCommentData
import com.welnevia.ui.post.model.PostData
import com.selteto.common.model.BaseData

internal fun PostDetailFragment.applyReplyPost(postData: PostData, data: BaseData) {
    // Unchecked cast: any BaseData that is not a PostCommentData throws ClassCastException.
    val commentData = data as PostCommentData
    commentData.comment.postId = postData.postId
    commentAdapter?.insertComment(commentData.comment)
}
