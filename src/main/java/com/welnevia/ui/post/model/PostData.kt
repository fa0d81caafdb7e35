/*
 * Holds one post as Gson reads it from snake_case JSON keys, with its author in master, counts for
 * stars, comments and forwards, and its raw album list. Only starNum, commentNum and stared are
 * mutable, so those can be changed in place after loading. albumArr is derived from _albumArr on
 * every read.
 */
package com.welnevia.ui.post.model

import com.google.gson.annotations.SerializedName

data class PostData(
    @SerializedName("post_id")
    val postId: String,  // 动态ID
    @SerializedName("album_id")
    val albumId: String,
    @SerializedName("album_url")
    val albumUrl: String,
    @SerializedName("album_url_show")
    val albumUrlShow: String,
    @SerializedName("create_time")
    val createTime: Long,
    val location: String?,
    val type: Int,
    val source: Int,
    val position: String?,
    val extend: String,
    val content: String,
    @SerializedName("star_num")
    var starNum: Int,
    @SerializedName("comment_num")
    var commentNum: Int,

    @SerializedName("forward_num")
    val forwardNum: Int, // 转发量
    val master: MasterData,
    var stared: Int = 0,
    @SerializedName("album_arr")
    private val _albumArr: List<Album>?,
    @SerializedName("show_file")
    val showFile: String,

    ) {
    // Falls back to a single album built from albumId and albumUrlShow when the list is missing or empty
    val albumArr: List<Album>
    get() {
        // The safe call gives null for a missing list, and null == false is false, so only a
        // non-null, non-empty list passes.
        return if(_albumArr?.isNullOrEmpty() == false) {
            _albumArr
        } else {
            // The same albumUrlShow value fills both the second and third arguments.
            listOf( Album(albumId, albumUrlShow, albumUrlShow))
        }
    }
}
