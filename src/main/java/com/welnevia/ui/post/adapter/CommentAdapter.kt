/*
 * Shows a post's comments as one flat list. Each top-level comment is followed by its replies,
 * which get parentComment set to that comment, and a single loading footer sits after the last
 * row. View type 0 is a top-level comment, 1 is a reply and 2 is the footer, chosen from
 * parentComment and the position. setData, showNewData and loadMore rebuild the list through
 * mergeCommentList, while the insert and remove methods edit it in place and send item-level
 * notifications. setData must run before any comment row binds, because binding needs the author
 * id it stores.
 */
package com.welnevia.ui.post.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorritix.videoflow.R
import com.welnevia.ui.post.adapter.vh.CommentViewHolder
import com.welnevia.ui.post.adapter.vh.LoadingViewHolder
import com.welnevia.ui.post.model.Comment

private const val TAG = "CommentAdapter"

class CommentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var authorId: String? = null
    /**
     * Compared with the number of listed rows, replies included, to decide whether the loading
     * footer shows.
     */
    private var totalComment = 0

    //点击回复到回复某人
    var replyCommentListener: (Comment) -> Unit = {}

    //长摁回复评论
    var longClickListener: (Comment) -> Unit = {}

    private var recyclerView: RecyclerView? = null

    private var dataList: MutableList<Comment> = mutableListOf()

    /**
     * Replaces the rows but sends no notification itself.
     */
    fun setData(list: List<Comment>, authorId: String, total: Int) {
        Log.e(TAG, "setData: ")
        mergeCommentList(list)
        this.authorId = authorId
        totalComment = total
    }

    /**
     * 插入一条一级评论
     */
    fun insertComment(comment: Comment) {
        dataList.add(0, comment)
        notifyItemInserted(0)

        recyclerView?.smoothScrollToPosition(0)
    }

    /**
     * 删除一级评论
     */
    fun removeComment(commentId: String) {
        var pos = -1
        dataList.forEachIndexed { index, comment ->
            if (comment.commentId == commentId) {
                pos = index
            }
        }

        // If no comment matches commentId, the list and the view stay unchanged. A top-level
        // comment takes the reply rows that follow it along.
        if (pos != -1) {
            // For rows [A, a1, a2, B], where a1 and a2 reply to A, removing A gives a count of 3
            // and removing a1 gives a count of 1.
            val count = if (dataList[pos].parentComment != null) 1 else 1 + dataList.drop(pos + 1).takeWhile { it.parentComment != null }.size
            dataList.subList(pos, pos + count).clear()
            notifyItemRangeRemoved(pos, count)
        }
    }

    /**
     * 插入一条二级评论
     * @param parentCommentId 一级评论的id
     */
    fun insertReply(parentCommentId: String, commentReply: Comment) {
        Log.e(TAG, "insertReply: ")
        var pos = -1
        dataList.forEachIndexed { index, comment ->
            if (comment.commentId == parentCommentId) {
                pos = index
            }
        }

        if (pos != -1) {
            // The reply goes right after its parent, ahead of any replies already listed.
            pos++
            dataList.add(pos, commentReply)
            notifyItemInserted(pos)
            recyclerView?.smoothScrollToPosition(pos)
        }
    }

    fun loadMore(list: List<Comment>) {
        Log.e(TAG, "loadMore: ")
        val start: Int = dataList.size
        // The page is flattened as the first one is, after the rows already listed.
        val listed = dataList
        mergeCommentList(list)
        // listed still points to the old list because mergeCommentList assigns a new one, so the
        // old rows are put back in front of the new page.
        dataList.addAll(0, listed)
        notifyItemRangeInserted(start, dataList.size - start)
        // The loading row has moved; its visibility is decided again on rebind.
        notifyItemChanged(dataList.size)
    }

    /**
     * 显示新的评论列表
     */
    fun showNewData(newData: List<Comment>) {
        // 重新处理数据并刷新
        this.mergeCommentList(newData)
        notifyDataSetChanged()
    }

    private fun mergeCommentList(newData: List<Comment>) {
        val tempList = mutableListOf<Comment>()
        newData.forEach { comment ->
            tempList.add(comment)
            comment.replys.forEach { reply ->
                reply.parentComment = comment
                tempList.add(reply)
            }
        }//for

        Log.e(TAG, "mergeCommentList: " + tempList.size)
        dataList = tempList
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        val layoutRes: Int
        // The footer's visibility is decided on each bind.
        if (viewType == 2) {
            return LoadingViewHolder.create(parent)
        }

        layoutRes = if (viewType == 0) R.layout.item_video_comment else R.layout.item_video_comment_reply
        val view: View = LayoutInflater.from(parent.context)
            .inflate(layoutRes, parent, false)
        // Listeners are copied into each holder when it is created, so reassigning them later does
        // not reach holders already built.
        val vh = CommentViewHolder(view, viewType != 0)
        vh.replyCommentListener = replyCommentListener
        vh.longClickListener = longClickListener

        return vh
    }

    override fun getItemViewType(position: Int): Int {
        // The footer position equals dataList.size, one past the last comment row.
        if (position == dataList.size) {
            return 2
        }//if

        val comment = dataList[position]

        // 0 显示一级评论
        // 1 显示二级评论
        return if (comment.parentComment == null) {
            0
        } else {
            1
        }
    }

    override fun getItemCount(): Int {
        return dataList.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The loading footer shows only while fewer comments are listed than the total.
        if (holder is LoadingViewHolder) {
            // With totalComment 10 and 10 rows listed, the footer is hidden. With 6 rows listed,
            // it shows.
            holder.itemView.visibility = if (dataList.size >= totalComment) View.GONE else View.VISIBLE
        }
        if (holder is CommentViewHolder) {
            val data = dataList[position]
            holder.bindData(data, authorId!!)
        }//if
    }
}
