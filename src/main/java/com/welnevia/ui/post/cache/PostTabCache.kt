/*
 * Holds one post tab's cached snapshot, kept in memory and stored as JSON by PostTabCacheStore.
 */
package com.welnevia.ui.post.cache

import com.welnevia.ui.post.model.PostData
import com.welnevia.ui.post.model.TopicData

data class PostTabCache(
    val savedAt: Long,
    val lastFetchAt: Long,
    val list: List<PostData>,
    val total: Int,
    val cachedPageCount: Int,
    val topicRank: TopicData? = null,
    val topicIds: String? = null
)
