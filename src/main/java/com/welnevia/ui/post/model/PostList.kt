/*
 * One page of posts with paging counts; list may be null and can be replaced.
 */
package com.welnevia.ui.post.model

data class PostList(
    val page: Int,
    val pageSize: Int,
    val total: Int,
    var list: List<PostData>?
    )
