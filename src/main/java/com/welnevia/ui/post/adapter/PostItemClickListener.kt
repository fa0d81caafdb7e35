/*
 * Callbacks that post rows raise for clicks, sharing, tags and delete or report. PostAdapter wraps
 * an implementation before passing it on.
 */
package com.welnevia.ui.post.adapter

import com.welnevia.ui.post.model.PostData

/**
 * post 视频item点击监听
 */
interface PostItemClickListener {
    fun onSameSceneClick(postData: PostData)
    fun onItemClick(postData: PostData)
    fun onImageClick(postData: PostData, imageIndex: Int)
    fun onShare(postData: PostData)
    fun onTagClick(tag: String)
    fun onDeleteAndReport(postData: PostData)
}
