/*
 * Takes a loaded post list, keeps its first post as the fragment's current post and shows it.
 */
package com.welnevia.ui.post.fragment

import android.view.View
import com.welnevia.ui.post.model.BasePostListData
import com.welnevia.ui.post.model.PostData

internal fun PostDetailFragment.applyPostList(view: View, data: BasePostListData) {
    data.list?.let { list ->
        if (list.isNotEmpty()) {
            postData = list[0]
            showPost(view)
        }
    }
}
