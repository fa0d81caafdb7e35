/*
 * Carries a bare list of posts with no paging counts; list may be null.
 */
package com.welnevia.ui.post.model

data class PostListData(
    val list: List<PostData>?
)
