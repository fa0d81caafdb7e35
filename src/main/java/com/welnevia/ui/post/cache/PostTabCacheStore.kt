/*
 * Caches the first pages of each post tab per user and area, in a memory map backed by JSON in
 * persistent key-value storage. read checks the map first, then parses the stored JSON and fills
 * the map on success. write replaces both copies together. shouldRefresh and hasValidListCache
 * build on read, so they see whatever write last stored for the same tab and user scope. Lists are
 * capped at 40 items and 2 pages.
 */
package com.welnevia.ui.post.cache

import com.welnevia.gateway.GatewayManager
import com.welnevia.ui.post.model.PostData
import com.welnevia.ui.post.model.TopicData
import com.google.gson.Gson
import com.selteto.common.helper.SPHelper
import java.util.concurrent.ConcurrentHashMap

object PostTabCacheStore {
    private const val SP_NAME = "post_tab_cache_store"
    private const val PAGE_SIZE = 20
    private const val MAX_CACHE_PAGE_COUNT = 2
    private const val MAX_CACHE_ITEM_COUNT = PAGE_SIZE * MAX_CACHE_PAGE_COUNT
    private const val REFRESH_INTERVAL_MS = 30_000L

    private val gson = Gson()
    private val memoryCache = ConcurrentHashMap<String, PostTabCache>()

    fun hasValidListCache(tab: PostTabType): Boolean {
        val cache = read(tab)
        // Gson may leave the list null despite the non-null declaration
        return cache != null && !cache.list.isNullOrEmpty()
    }

    fun read(tab: PostTabType): PostTabCache? {
        val key = buildCacheKey(tab)
        memoryCache[key]?.let { return it }

        val raw = SPHelper.get(SP_NAME, key, "")
        if (raw.isNullOrEmpty()) return null

        // Malformed JSON returns null, as if nothing were cached, and leaves the map unfilled, so
        // the next read parses the JSON again.
        return try {
            gson.fromJson(raw, PostTabCache::class.java)?.also {
                memoryCache[key] = it
            }
        } catch (t: Throwable) {
            null
        }
    }

    fun shouldRefresh(tab: PostTabType, force: Boolean): Boolean {
        if (force) return true
        val cache = read(tab) ?: return true
        // A missing or zero fetch time forces a refresh.
        if (cache.lastFetchAt <= 0) return true
        val now = System.currentTimeMillis()
        // For example, after a fetch at t=100000 ms, a call at 129999 returns false and a call at
        // 130000 returns true.
        return now - cache.lastFetchAt >= REFRESH_INTERVAL_MS
    }

    fun write(
        tab: PostTabType,
        list: List<PostData>,
        total: Int,
        cachedPageCount: Int? = null,
        topicRank: TopicData? = null,
        topicIds: String? = null,
        lastFetchAt: Long = System.currentTimeMillis()
    ) {
        val key = buildCacheKey(tab)
        val priorCache = read(tab)
        // For example, 45 items are cut to 40, and with no cachedPageCount, (40+19)/20 gives 2. A
        // caller's count of 5 for 30 items is clamped to 2, and 0 for a non-empty list becomes 1.
        val normalizedList = list.take(MAX_CACHE_ITEM_COUNT)
        val pageCount = normalizePageCount(
            cachedPageCount ?: calculatePageCount(normalizedList.size),
            normalizedList.size
        )

        // A null topicRank or topicIds keeps the previously stored value, so write cannot clear
        // either one. savedAt is always the current time, while lastFetchAt is whatever the caller
        // passes.
        val cache = PostTabCache(
            savedAt = System.currentTimeMillis(),
            lastFetchAt = lastFetchAt,
            list = normalizedList,
            total = total,
            cachedPageCount = pageCount,
            topicRank = topicRank ?: priorCache?.topicRank,
            topicIds = topicIds ?: priorCache?.topicIds
        )
        memoryCache[key] = cache
        SPHelper.save(SP_NAME, key, gson.toJson(cache))
    }

    fun maxCacheItemCount(): Int = MAX_CACHE_ITEM_COUNT

    private fun calculatePageCount(itemCount: Int): Int {
        if (itemCount <= 0) return 0
        return minOf((itemCount + PAGE_SIZE - 1) / PAGE_SIZE, MAX_CACHE_PAGE_COUNT)
    }

    private fun normalizePageCount(pageCount: Int, itemCount: Int): Int {
        if (itemCount <= 0) return 0
        return pageCount.coerceAtLeast(1).coerceAtMost(MAX_CACHE_PAGE_COUNT)
    }

    private fun buildCacheKey(tab: PostTabType): String {
        return "post_tab_${tab.value}_${buildUserScope()}"
    }

    /**
     * Missing user info, or a failure while reading it, puts entries in an unknown scope that all
     * such cases share.
     */
    private fun buildUserScope(): String {
        return try {
            val userInfo = GatewayManager.getInstance().mMassUserInfo
            val userId = userInfo?.userId ?: "unknown"
            val area = userInfo?.area ?: "unknown"
            "${userId}_${area}"
        } catch (t: Throwable) {
            "unknown_unknown"
        }
    }
}
