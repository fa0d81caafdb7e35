/*
 * Fetches a single post by id and shares it only if the first returned item passes
 * hasCompleteSharePayload. A passing item is stored as postData, redrawn and then opened in the
 * share screen. A failed check or a request error shows a network-error toast instead.
 */
package com.welnevia.ui.post.fragment

import android.util.Log

import com.welnevia.R
import com.welnevia.ui.post.hasCompleteSharePayload
import com.welnevia.ui.post.net.postListByPostIds
import com.selteto.common.net.onError
import com.selteto.common.net.onSuccess
import kotlinx.coroutines.flow.collect

suspend fun PostDetailFragment.fetchFullPostAndShare(postId: String) {
    postListByPostIds(listOf(postId))
        .onError { code, msg ->
            Log.e("PostDetailFragment", "fetchFullPostAndShare failed: postId=$postId code=$code msg=$msg")
            showToast(R.string.net_error, code)
        }
        .onSuccess { data ->
            val first = data.list?.firstOrNull()
            if (!first.hasCompleteSharePayload()) {
                Log.e("PostDetailFragment", "fetchFullPostAndShare invalid payload: postId=$postId")
                showToast(R.string.net_error)
                return@onSuccess
            }
            postData = first
            // The redraw happens only while rootView exists, but the share screen opens either
            // way.
            rootView?.let { showPost(it) }
            openSharedFragment(first!!)
        }
        .collect()
}
