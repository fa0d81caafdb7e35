/*
 * Feeds a RecyclerView with posts framed by two extra rows: a send-post header at position 0 and a
 * loading footer at the last position, so the post at list index i sits at adapter position i +
 * postIndex. Callers set the list and total with setData, append pages with loadData, replace the
 * list with refreshData, and patch single posts with updatePostData or removeItem. Most
 * notifications are posted to the main looper. Binding a row near the end fires
 * loadNextPageListener once, and isLoadingNextPage blocks further calls until the next page
 * arrives. Post holders report follow and like changes through itemChangedListener, which informs
 * the view model and refreshes matching rows.
 */
package com.welnevia.ui.post.adapter

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.lorritix.videoflow.R
import com.welnevia.ui.post.adapter.vh.LoadingViewHolder
import com.welnevia.ui.post.adapter.vh.PostViewHolder
import com.welnevia.ui.post.adapter.vh.getPostViewHolder
import com.welnevia.ui.post.adapter.vh.SendPostVH
import com.welnevia.ui.post.fragment.viewmodel.PostViewModel
import com.welnevia.ui.post.model.PostData

import kotlin.math.max

private const val TAG = "PostAdapter"

/**
 * post 页面展示适配器
 */
open class PostAdapter(
    val postViewModel: PostViewModel,
    private val classify: String,
    private val itemListener: PostItemClickListener,
    private val waterfallEnabled: Boolean = false
) : VideoAdapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced with a MutableList copy by setData, refreshData and loadData. removeItem casts it
     * to MutableList, so any list assigned from outside must be mutable.
     */
    var postDataList: List<PostData> = mutableListOf()
    /**
     * Total number of posts available. Once postDataList.size reaches it, the footer is hidden and
     * no more pages are requested. It starts at 0, so a footer created before setData is hidden at
     * once.
     */
    private var postTotal = 0
    /**
     * The header row plus the footer row, added to getItemCount.
     */
    private val OTHER_ITEM_COUNT = 2
    /**
     * Set when loadNextPageListener fires and cleared by setData, refreshData or loadData, so only
     * one page request is outstanding at a time.
     */
    private var isLoadingNextPage = false
    /**
     * Adapter offset of the first post, because one header row comes before it. Every conversion
     * from list index to adapter position adds this value.
     */
    protected var postIndex = 1
    /**
     * Remembered from onCreateViewHolder so that data updates can show or hide the footer. It is
     * null until the footer row is first created.
     */
    private var loadingViewHolder: LoadingViewHolder? = null

    val mainHandler = Handler(Looper.getMainLooper())

    val postDataSize: Int
        get() = postDataList.size

    /**
     * Does not notify the RecyclerView; the caller has to trigger the redraw.
     */
    fun setData(data: List<PostData>, total: Int) {
        postDataList = data.toMutableList()
        postTotal = total
        isLoadingNextPage = false
    }


    /**
     * Replaces the whole list but keeps postTotal. Footer visibility changes immediately, while
     * the full redraw is posted to the main thread.
     */
    open fun refreshData(data: List<PostData>) {
        postDataList = data.toMutableList()
        isLoadingNextPage = false
        if (postDataList.size >= postTotal) {
            loadingViewHolder?.gone()
        } else {
            loadingViewHolder?.itemView?.visibility = View.VISIBLE
        }
        mainHandler.post {
            notifyDataSetChanged()
        }
    }

    /**
     * Searches from the end, so when postIds repeat the last match is removed. Example: removing
     * list index 3 notifies adapter position 4.
     */
    fun removeItem(postId: String) {
        val index = postDataList.indexOfLast { it.postId == postId }
        Log.e(TAG, "removeItem:$index  $postIndex")
        if (index != -1) {
            (postDataList as MutableList<PostData>).removeAt(index)
            mainHandler.post {
                notifyItemRemoved(index + postIndex)
            }
        }
    }


    /**
     * Works in two passes. First it copies the edited post's follow state onto every other post by
     * the same author and refreshes each changed row. Then, if the post itself is present, it
     * swaps the new object into a fresh copy of the list and posts a partial refresh.
     */
    fun updatePostData(postData: PostData?) {
        postData ?: return
        val index = postDataList.indexOfLast { it.postId == postData.postId }
        postDataList.forEachIndexed { position, otherData ->
            //同一作者的其他帖子同步关注状态
            if (otherData.master.userId == postData.master.userId && otherData.master.follow != postData.master.follow) {
                otherData.master.follow = postData.master.follow
                mainHandler.post {
                    notifyItemChanged(position + postIndex)
                }
            }
        }

        if (index != -1) {
            mainHandler.post {
                // These payload keys reach PostViewHolder.partRefresh, so only the named fields
                // rebind instead of the whole row.
                val payloads = listOf("commentNum", "starNum", "stared", "follow")
                notifyItemChanged(index + postIndex, payloads)
            }
            // The list is replaced synchronously, so the posted notification runs against the new
            // object.
            val newPostList = postDataList.toMutableList()
            newPostList[index] = postData
            postDataList = newPostList
        }
    }

    /**
     * Appends a page. The insert start is captured before the list grows: with 10 posts and 5 new
     * ones, adapter positions 11 to 15 are inserted. The notify is posted, so the list already
     * holds the new posts when it runs.
     */
    open fun loadData(data: List<PostData>) {
        isLoadingNextPage = false
        // An empty page hides the footer but does not return early. The rest of the method then
        // inserts zero items.
        if (data.isEmpty()) {
            loadingViewHolder?.gone()
        }
        val insertStart = postDataList.size
        mainHandler.post {
            notifyItemRangeInserted(insertStart + postIndex, data.size)
        }

        val newPostList = postDataList.toMutableList()
        newPostList.addAll(postDataList.size, data)
        postDataList = newPostList
        if (postDataList.size >= postTotal) {
            loadingViewHolder?.gone()
        }
    }

    /**
     * Called when a bound row nears the end of the list. The host should fetch the next page and
     * pass it to loadData.
     */
    var loadNextPageListener: () -> Unit = {

    }

    /**
     * Converts an adapter position to a list index. It is only valid for post rows, not for the
     * header or the footer.
     */
    override fun getPositionData(position: Int): PostData {
        return postDataList[position - postIndex]
    }

    /**
     * Wraps the external listener. Item clicks call notifyVideoPlayerStatus(true) before
     * forwarding, and image clicks are forwarded as item clicks.
     */
    private val myPostItemClickListener = object : PostItemClickListener {
        override fun onSameSceneClick(postData: PostData) {
            itemListener.onSameSceneClick(postData)
        }

        override fun onItemClick(postData: PostData) {
            notifyVideoPlayerStatus(true)
            itemListener.onItemClick(postData)
        }

        override fun onImageClick(postData: PostData, imageIndex: Int) {
            itemListener.onItemClick(postData)
        }

        override fun onShare(postData: PostData) {
            itemListener.onShare(postData)
        }

        override fun onTagClick(tag: String) {
            itemListener.onTagClick(tag)
        }

        override fun onDeleteAndReport(postData: PostData) {
            itemListener.onDeleteAndReport(postData)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // A view type that is not in PostType leaves itemType null, and the else branch then
        // throws at itemType!!.
        val itemType = PostType.entries.find { it.index == viewType }
        val holder = when (itemType) {
            PostType.VIEW_TYPE_SEND_POST -> {
                return SendPostVH(
                    inflater.inflate(R.layout.post_item_send, parent, false)
                )
            }

            PostType.VIEW_TYPE_LOADING -> {
                // Each newly created footer replaces the remembered one. It is hidden at once if
                // every post is already loaded.
                loadingViewHolder = LoadingViewHolder.create(parent)
                if (postDataList.size >= postTotal) {
                    loadingViewHolder?.gone()
                }
                return loadingViewHolder!!
            }

            else -> {
                initPostViewHolder(itemType!!, parent)
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        // Posts plus header and footer, so an empty list still shows two rows.
        return postDataList.size + OTHER_ITEM_COUNT
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> {
                PostType.VIEW_TYPE_SEND_POST.index
            }

            // The last row is the footer: with 10 posts, that is position 11.
            postDataList.size + OTHER_ITEM_COUNT - 1 -> {
                //最后一个位置为loading
                PostType.VIEW_TYPE_LOADING.index
            }

            else -> {
                // position - 1 matches postIndex because the single header sits at 0. A type of 1
                // means an image post; any other value means a player post.
                val data = postDataList[position - 1]
                when (data.type) {
                    1 -> PostType.ITEM_TYPE_IMAGE.index
                    else -> {
                        PostType.ITEM_TYPE_PLAYER.index
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any?>
    ) {
        // Sets the row's span before binding, so the header and footer stretch across a staggered
        // grid.
        applyFullSpanIfNeeded(holder, position)
        if (holder is PostViewHolder) {
            val data = postDataList[position - postIndex]
            // Non-empty payloads come from notifications such as the one in updatePostData and
            // refresh only the listed fields.
            if (payloads.size > 0) {
                holder.partRefresh(data, payloads)
            } else holder.bindData(data)
        }
        super.onBindViewHolder(holder, position)
        // Prefetch trigger. With 20 posts, binding position 15 requests the next page. max() keeps
        // the trigger on the first post row when there are 6 or fewer posts; with 3 posts it is
        // position 1.
        if (position == max(postDataList.size - 5, postIndex)) {
            if (postDataList.size < postTotal && !isLoadingNextPage) {
                isLoadingNextPage = true
                loadNextPageListener()
            }
        }
    }

    /**
     * Inflates the waterfall or the plain layout and builds the holder for the given post type. It
     * also hooks itemChangedListener to sync the view model and the other rows.
     */
    fun initPostViewHolder(viewType: PostType, parent: ViewGroup): RecyclerView.ViewHolder {
        val layoutId = if (waterfallEnabled) R.layout.item_post_waterfall else R.layout.item_post
        val itemView = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        val viewHolder = getPostViewHolder(
            viewType,
            itemView,
            postViewModel,
            classify,
            myPostItemClickListener,
            waterfallEnabled
        )

        viewHolder.itemChangedListener = { type, postData ->
            postViewModel.setInteractionPostData(postData)
            when (type) {
                // Type 1 is a follow. Every other post by the same author is marked followed
                // (follow = 1) and refreshed at once; the holder's own row is skipped.
                1 -> {
                    postDataList.forEachIndexed { index, data ->
                        if (postData.master.userId == data.master.userId && index + postIndex != viewHolder.layoutPosition) {
                            data.master.follow = 1
                            notifyItemChanged(index + postIndex)
                        }

                    }
                }

                // Type 2 is a like. stared is copied onto every post with the same postId,
                // including the source row, and each one is refreshed synchronously.
                2 -> {
                    //点赞刷新
                    postDataList.forEachIndexed { index, data ->
                        if (data.postId == postData.postId) {
                            data.stared = postData.stared
                            notifyItemChanged(index + postIndex)
                        }
                    }
                }
            }

        }
        return viewHolder
    }

    /**
     * Has an effect only under a StaggeredGridLayoutManager: the header and footer span all
     * columns, and posts take one column.
     */
    private fun applyFullSpanIfNeeded(holder: RecyclerView.ViewHolder, position: Int) {
        val layoutParams = holder.itemView.layoutParams
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            val isFullSpan = when (getItemViewType(position)) {
                PostType.VIEW_TYPE_SEND_POST.index,
                PostType.VIEW_TYPE_LOADING.index -> true

                else -> false
            }
            layoutParams.isFullSpan = isFullSpan
        }
    }

}
