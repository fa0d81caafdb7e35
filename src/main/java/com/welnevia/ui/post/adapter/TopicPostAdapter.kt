/*
 * Lists a topic's posts on top of PostAdapter, choosing an image or player holder for each post.
 * setNewData diffs the held postDataList against a new list by postId, sends the inserts, removes,
 * moves and changes to this adapter, then swaps in the new list. Contents always count as changed,
 * so each matched row gets a payload naming which of starNum, commentNum and stared differ. The
 * payload bind hands that payload to partRefresh.
 */
package com.welnevia.ui.post.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.welnevia.ui.post.adapter.vh.PostViewHolder
import com.welnevia.ui.post.fragment.viewmodel.PostViewModel
import com.welnevia.ui.post.model.PostData

class TopicPostAdapter(
    postViewModel: PostViewModel,
    classify: String,
    itemClickListener: PostItemClickListener
) : PostAdapter(postViewModel, classify,itemClickListener) {

    init {
        postIndex = 0
    }

    fun setNewData(data:List<PostData>){
        val postDiffCallback = object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return postDataList.size // 旧数据列表的大小
            }

            override fun getNewListSize(): Int {
                return data.size // 新数据列表的大小
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // 判断是否是同一条数据，通过 ID 进行判断
                return postDataList[oldItemPosition].postId == data[newItemPosition].postId
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // 内容始终视为已变化，交由 getChangePayload 做局部刷新
                return false
            }

            // 获取变化的部分
            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                // Collects the names of changed fields only; a post whose star count went from 3
                // to 4 with nothing else changed gets a payload of just starNum.
                val oldItem = postDataList[oldItemPosition]
                val newItem = data[newItemPosition]
                val payloads = mutableListOf<String>()
                if (oldItem.starNum!=newItem.starNum){
                    payloads.add("starNum")
                }
                if (oldItem.commentNum!=newItem.commentNum){
                    payloads.add("commentNum")
                }
                if (oldItem.stared!=newItem.stared){
                    payloads.add("stared")
                }
                return payloads
            }
        }
        // Moves are detected, so a post whose postId shifts position is reported as a move. The
        // callback reads postDataList as the old list, so the list is replaced only after the diff
        // is dispatched.
        val result = DiffUtil.calculateDiff(postDiffCallback,true)
        result.dispatchUpdatesTo(this)
        // 赋新数据
        postDataList = data.toMutableList()
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType comes from getItemViewType; a value matching no PostType index makes the !!
        // throw.
        val type = PostType.entries.find { it.index == viewType }
        return initPostViewHolder(type!!, parent)
    }

    override fun getItemCount(): Int {
        return postDataList.size
    }

    override fun getItemViewType(position: Int): Int {
        // 根据数据类型来决定使用哪个布局
        return if (postDataList[position].type == 1) {
            return PostType.ITEM_TYPE_IMAGE.index
        }else{
            PostType.ITEM_TYPE_PLAYER.index
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PostViewHolder) {
            val data = postDataList[position]
            holder.bindData(data)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any?>
    ) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // 更新只需要更新部分发生变化的内容
            if (holder is PostViewHolder) {
                val data = postDataList[position]
                holder.partRefresh(data, payloads)
            }
        }
        // Fires only at the exact position size minus 5, on full and partial binds alike. With 20
        // posts, binding row 15 loads more; with fewer than 5 posts the target is negative and is
        // never reached.
        if (position == postDataList.size-5){
            loadNextPageListener.invoke()
        }
    }


    override fun getPositionData(position: Int): PostData {
        return postDataList[position]
    }

}
