/*
 * View-type ids shared by getItemViewType and onCreateViewHolder in PostAdapter and TopicAdapter.
 */
package com.welnevia.ui.post.adapter

enum class PostType(val index: Int) {
    ITEM_TYPE_IMAGE(1), ITEM_TYPE_PLAYER(2), VIEW_TYPE_SEND_POST(3), VIEW_TYPE_LOADING(4), VIEW_TYPE_RANK(
        5
    )
}
