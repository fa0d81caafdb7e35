/*
 * Terminal collector for comment-reply results that ignores every emitted value, so collecting
 * only runs the upstream work.
 */
package com.welnevia.ui.post.fragment

import com.welnevia.ui.post.model.CommentReplyData
import com.selteto.common.net.RequestResult
import kotlinx.coroutines.flow.FlowCollector

internal object ReplyCommentCollector : FlowCollector<RequestResult<CommentReplyData>> {
    override suspend fun emit(value: RequestResult<CommentReplyData>) {
    }
}
