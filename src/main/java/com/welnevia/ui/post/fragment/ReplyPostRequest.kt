/*
 * Posts a top-level comment on the given post, shows an error toast on failure and inserts the new
 * comment on success.
 */
package com.welnevia.ui.post.fragment

import com.welnevia.ui.post.model.PostData
import com.welnevia.ui.post.net.circlePostComment
import com.selteto.common.net.onError
import com.selteto.common.net.onSuccess

internal suspend fun PostDetailFragment.replyPostRequest(
    postData: PostData,
    content: String
) {
    // The handlers run only once the flow is collected, and collect suspends until the flow
    // completes.
    circlePostComment(postData.postId, content, 0).onError { code, msg ->
        showReplyPostToast(code, msg)
    }.onSuccess { data ->
        applyReplyPost(postData, data)
    }.collect(ReplyPostCollector)
}
