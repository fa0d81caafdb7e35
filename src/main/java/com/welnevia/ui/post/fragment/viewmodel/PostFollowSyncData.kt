package com.welnevia.ui.post.fragment.viewmodel

/**
 * 关注状态同步
 */
data class PostFollowSyncData(
    val userId: String,
    val isFollow: Boolean
)
