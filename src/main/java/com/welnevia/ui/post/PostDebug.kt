package com.welnevia.ui.post

import com.welnevia.ui.post.model.Album
import com.welnevia.ui.post.model.MasterData
import com.welnevia.ui.post.model.PostData

object PostDebug {

    const val ENABLE_STATIC = false

    const val ENABLE_PLACEHOLDER = false

    /**
     * Builds count fake posts, empty when count is 0 or less. Each createTime (epoch seconds) is one
     * minute older than the one before, e.g. index 3 is now minus 180 s. Indexes 0, 4, 8… get type 2 and
     * all others type 1.
     */
    fun buildPlaceholderList(count: Int): List<PostData> {
        val now = System.currentTimeMillis()
        return (0 until count).map { index ->
            PostData(
                postId = "post_$index",
                albumId = "album_$index",
                albumUrl = "",
                albumUrlShow = "",
                createTime = now / 1000 - index * 60L,
                position = null,
                type = if (index % 4 == 0) 2 else 1, // 1=制品 2=视频
                source = 0,
                forwardNum = 0,
                extend = "{}",
                content = "placeholder",
                location = null,
                starNum = 0,
                commentNum = 0,
                stared = 0,
                master = MasterData(
                    userId = "user_$index",
                    nickname = "User $index",
                    avatar = "",
                    follow = 0,
                    avatarFrame = "",
                    area = "",
                ),
                _albumArr = listOf(
                    Album(
                        albumId = "album_$index",
                        albumUrl = "",
                        albumUrlShow = "",
                    )
                ),
                showFile = "",
            )
        }
    }

}
