/*
 * Holds the item-change codes passed to itemChangedListener and a factory that picks the
 * PostViewHolder subclass for a PostType.
 */
@file:JvmName("PostViewHolderKt")

package com.welnevia.ui.post.adapter.vh

import android.view.View
import com.welnevia.ui.post.adapter.PostItemClickListener
import com.welnevia.ui.post.adapter.PostType
import com.welnevia.ui.post.fragment.viewmodel.PostViewModel

private const val TAG = "PostViewHolder"

const val ITEM_CHANGED_FOLLOW = 1

const val ITEM_CHANGED_LIKE = 2

fun getPostViewHolder(
    type: PostType,
    view: View,
    postViewModel: PostViewModel,
    classify: String,
    itemClickListener: PostItemClickListener,
    waterfallEnabled: Boolean
): PostViewHolder {
    // Only ITEM_TYPE_IMAGE yields an image holder; every other type falls back to
    // PlayerPostViewHolder.
    return when (type) {
        PostType.ITEM_TYPE_IMAGE -> ImagePostViewHolder(view, postViewModel, classify, itemClickListener, waterfallEnabled)
        else -> PlayerPostViewHolder(view, postViewModel, classify, itemClickListener, waterfallEnabled)
    }
}
