/*
 * Shows posts as a single view type on top of BaseAdapter and applies updated post data to rows
 * already listed. updatePostData changes the item list at once but posts its change notifications
 * to the main thread. Each adapter position is resolved only when that message runs.
 */
package com.welnevia.ui.post.adapter

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.welnevia.ui.post.adapter.vh.PostViewHolder
import com.welnevia.ui.post.fragment.viewmodel.PostViewModel
import com.welnevia.ui.post.model.PostData

class BasePostAdapter(
    val postViewModel: PostViewModel,
    private val itemClickListener: PostItemClickListener
) : BaseAdapter<PostData>() {

    companion object {
        const val VIEW_TYPE_POST = 1
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 更新帖子数据，并局部刷新评论数、收藏数、收藏状态和关注状态
     */
    fun updatePostData(postData: PostData?) {
        if(postData == null) return
        var pos = -1
        // Every item is scanned. The last item with the same postId is the one replaced, and every
        // item by the same author gets the new follow flag in place.
        this.getItems().forEachIndexed { index, data ->
            if (data.postId == postData.postId) {
                pos = index
            }//if

            // 同步博主关注状态
            if (data.master.userId == postData.master.userId && data.master.follow != postData.master.follow) {
                data.master.follow = postData.master.follow
                mainHandler.post {
                    notifyItemChanged(toAdapterPosition(index)) // 刷新整个item
                }
            }
        }

        if (pos != -1) {
            mainHandler.post {
                val playloads = listOf("commentNum", "starNum", "stared", "follow")
                notifyItemChanged(toAdapterPosition(pos), playloads)
            }
            // The item is replaced right away, while the notification posted above is delivered
            // later. The four field names travel together as one List payload.
            this.getItems()[pos] = postData
        }//if
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // holder 可能不是 PostViewHolder
        if (holder is PostViewHolder) {
            val data = getItemData(position)
            holder.partRefresh(data, payloads)
        }
        // The default adapter implementation forwards to the two-argument onBindViewHolder, so a
        // full bind follows the partial refresh.
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun getItemViewTypeForData(item: PostData): Int {
        return VIEW_TYPE_POST
    }
}
