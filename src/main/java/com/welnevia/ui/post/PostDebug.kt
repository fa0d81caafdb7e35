package com.welnevia.ui.post

import com.welnevia.ui.post.model.Album
import com.welnevia.ui.post.model.MasterData
import com.welnevia.ui.post.model.PostData

object PostDebug {

    const val ENABLE_STATIC = false

    const val ENABLE_PLACEHOLDER = false

    /**
     * Builds count fake posts, empty when count is 0 or less. Each publishDate is one minute older
     * than the one before, e.g. index 3 is now minus 180,000 ms. Indexes 0, 4, 8… get type 2 and
     * all others type 1.
     */
    fun buildPlaceholderList(count: Int): List<PostData> {
        val now = System.currentTimeMillis()
        return (0 until count).map { index ->
            PostData(
                postId = "post_$index",
                uniqueId = "album_$index",
                title = "",
                feedId = "",
                publishDate = now - index * 60_000L,
                position = null,
                type = if (index % 4 == 0) 2 else 1, // 1=制品 2=视频
                source = 0,
                share = null,
                data = "{}",
                languageCode = "placeholder",
                hierarchy = 0,
                auditStatus = 0,
                style = 0,
                master = MasterData(
                    userId = "user_$index",
                    nickname = "User $index",
                    avatar = "",
                    vip = 0,
                    logo = "",
                    frameLogo = "",
                ),
                like = 0,
                scene = listOf(
                    Album(
                        uniqueId = "album_$index",
                        cover = "",
                        name = "",
                    )
                ),
                duration = "",
            )
        }
    }

}
