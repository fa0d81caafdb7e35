/*
 * Null-safe, exception-tolerant checks decide whether a post has enough data to share.
 */
package com.welnevia.ui.post

import com.welnevia.ui.post.model.PostData

/**
 * Failures and null give an empty string, and trimming makes whitespace-only ids empty.
 */
fun PostData?.safePostId(): String = runCatching { this?.postId.orEmpty() }.getOrDefault("").trim()

fun PostData?.safeMasterUserId(): String = runCatching { this?.master?.userId.orEmpty() }.getOrDefault("").trim()

/**
 * 帖子需具备 id 与作者 id，且至少有文字内容或媒体。
 */
fun PostData?.hasCompleteSharePayload(): Boolean {
    val post = this ?: return false
    if (post.safePostId().isEmpty() || post.safeMasterUserId().isEmpty()) {
        return false
    }
    val hasContent = runCatching { post.content.isNotBlank() }.getOrDefault(false)
    // Any one non-blank media field counts as media.
    val hasMedia = runCatching {
        post.albumId.isNotBlank() ||
            post.albumUrl.isNotBlank() ||
            post.albumUrlShow.isNotBlank() ||
            post.showFile.isNotBlank()
    }.getOrDefault(false)
    return hasContent || hasMedia
}
