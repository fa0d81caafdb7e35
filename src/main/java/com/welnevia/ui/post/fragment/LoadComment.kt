/*
 * Requests one page of 30 comments for the current post, passing 2 when suggested sort is chosen
 * and 1 otherwise. On success it stores the response and its total, then hands the list to
 * showComment; errors become a toast.
 */
package com.welnevia.ui.post.fragment

import android.util.Log

import com.welnevia.ui.post.net.circlePostCommentList
import com.welnevia.ui.post.showToast
import com.selteto.common.net.netRequest
import com.selteto.common.net.onError
import com.selteto.common.net.onSuccess
import kotlinx.coroutines.flow.collect

suspend fun PostDetailFragment.loadComment(isSuggestSort: Boolean, pageIndex: Int, sortChanged: Boolean) {
    netRequest { circlePostCommentList(postData!!.postId, pageIndex, 30, if (isSuggestSort) {2} else {1} )}
        .onError {
                code, msg ->
                    var s = if (code == -1) {
                        msg.toString()
                    } else {
                        "$msg $code"
                    }
                    requireActivity().showToast(s)
                }
        .onSuccess {
            baseComment = it
            Log.e("PostDetailFragment", "loadComment: ${it.comment.list!!.size}")
            totalComment = it.comment.total
            showComment(it.comment.list, totalComment, sortChanged)
        }
        .collect()
}
