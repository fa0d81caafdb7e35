/*
 * Lays out a topic feed: a topic-rank row at position 0, a send-post row at 1, posts from position
 * 2 (postIndex), and a loading footer last. Callers set the list with setData, replace it with
 * refreshData or append pages with loadData. Binding near the end fires loadNextPageListener once,
 * until a new page resets isLoadingNextPage. It also tracks the players of bound
 * PlayerPostViewHolders in exoPlayerList and reads the attached RecyclerView's visible range to
 * pause, resume or release video holders. Follow and like changes reported by post holders go to
 * the view model and update matching rows.
 */
package com.welnevia.ui.post.adapter

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lorritix.videoflow.R
import com.welnevia.ui.post.adapter.PostType.ITEM_TYPE_IMAGE
import com.welnevia.ui.post.adapter.PostType.ITEM_TYPE_PLAYER
import com.welnevia.ui.post.adapter.PostType.VIEW_TYPE_LOADING
import com.welnevia.ui.post.adapter.PostType.VIEW_TYPE_RANK
import com.welnevia.ui.post.adapter.PostType.VIEW_TYPE_SEND_POST
import com.welnevia.ui.post.adapter.vh.LoadingViewHolder
import com.welnevia.ui.post.adapter.vh.PlayerPostViewHolder
import com.welnevia.ui.post.adapter.vh.PostViewHolder
import com.welnevia.ui.post.adapter.vh.getPostViewHolder
import com.welnevia.ui.post.adapter.vh.SendPostVH
import com.welnevia.ui.post.fragment.viewmodel.PostViewModel
import com.welnevia.ui.post.media3.ExoPlayerWrapper
import com.welnevia.ui.post.model.PostData
import com.welnevia.ui.post.model.Topic
import com.welnevia.ui.post.model.TopicData
import com.selteto.common.SDKLog
import kotlin.math.max

private const val TAG = "TopicAdapter"

open class TopicAdapter(
    val postViewModel: PostViewModel,
    val itemClickListener: PostItemClickListener,
    private val waterfallEnabled: Boolean = false
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Source for the rank row; while it is null, TopicRankVH binds nothing.
     */
    var topicData: TopicData? = null
    /**
     * Reassigned rather than edited as a list. Individual items' follow and stared fields are
     * changed in place.
     */
    var postDataList = listOf<PostData>()
        private set
    private var isLoadingNextPage = false

    private val mainHandler = Handler(Looper.getMainLooper())

    //要多display的其它item數量
    private val OTHER_ITEM_COUNT = 3
    /**
     * The rank and send-post rows come first, so list index i is adapter position i + 2.
     */
    protected var postIndex = 2
    /**
     * Defaults to MAX_VALUE, so until a real total is given the footer stays visible and paging
     * keeps requesting.
     */
    private var postTotal = Integer.MAX_VALUE
    private var loadingViewHolder: LoadingViewHolder? = null

    /**
     * Players added on a full bind of a PlayerPostViewHolder and removed on recycle. release()
     * releases whatever is still listed.
     */
    private val exoPlayerList = ArrayList<ExoPlayerWrapper>()

    /**
     * Receives the tapped topic and its index in the rank grid.
     */
    var topicRankClickListener: (topic: Topic, index: Int) -> Unit = { _: Topic, _: Int -> }
    var loadNextPageListener: () -> Unit = {}

    /**
     * Set in onAttachedToRecyclerView. While it is null, visible-holder queries return null and
     * the player methods do nothing.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Does not notify the RecyclerView; total defaults to unlimited.
     */
    fun setData(data: List<PostData>, total: Int = Integer.MAX_VALUE) {
        postDataList = data
        postTotal = total
        isLoadingNextPage = false
    }

    /**
     * Makes a single pass over the list. It records the last index with the same postId and syncs
     * the follow state onto every post by the same author, posting a refresh for each one. It then
     * swaps the new object into a copy of the list and posts a partial refresh with the payload
     * keys.
     */
    fun updatePostData(postData: PostData?) {
        if (postData == null) {
            return
        }

        //找出第幾則貼文
        var ref = -1
        postDataList.forEachIndexed { index, data ->
            if (data.postId == postData.postId) {
                ref = index
            }
            if (data.master.userId == postData.master.userId && data.master.follow != postData.master.follow) {
                data.master.follow = postData.master.follow
                mainHandler.post {
                    notifyItemChanged(index + postIndex)
                }
            }
        }

        if (ref != -1) {
            //找出第幾則貼文之後 刷新這則貼文
            mainHandler.post {
                val payload = listOf<String>(
                    "commentNum",
                    "starNum",
                    "stared",
                    "follow",
                )
                notifyItemChanged(ref + postIndex, payload)
            }
            //把正確的數據放置當前list裡
            val tem = postDataList.toMutableList()
            tem[ref] = postData
            postDataList = tem
        }
    }

    /**
     * Full replace. total defaults to the current value, and the notification is sent
     * synchronously.
     */
    fun refreshData(data: List<PostData>, total: Int = postTotal) {
        this.postDataList = data
        postTotal = total
        isLoadingNextPage = false
        if (data.size >= postTotal) {
            loadingViewHolder?.gone()
        } else {
            loadingViewHolder?.itemView?.visibility = View.VISIBLE
        }
        notifyDataSetChanged()
    }

    /**
     * Acts only on visible holders. VideoFlowVH holders pause, or re-init and play.
     * PlayerPostViewHolder holders are only paused here, never resumed.
     */
    fun notifyVideoPlayerStatus(pauseVideo: Boolean) {
        val vhs = getVisibleViewHolders()
        Log.e("TopicAdapter", "notifyVideoPlayerStatus:$pauseVideo  ${vhs?.size}")
        // The list may hold nulls for positions without a holder; the is-checks skip them.
        vhs?.forEach { vh ->
            when (vh) {
                is VideoFlowAdapter.VideoFlowVH -> {
                    if (pauseVideo) {
                        vh.exoPlayer?.pause()
                    } else {
                        vh.init()
                        vh.exoPlayer?.play()
                    }
                }
                is PlayerPostViewHolder -> {
                    if (pauseVideo) {
                        vh.exoPlayer?.pause()
                    }
                }
            }

        }

    }

    /**
     * Releases visible VideoFlowVH holders first, then every tracked player.
     */
    fun release() {
        getVisibleViewHolders()?.forEach { vh ->
            (vh as? VideoFlowAdapter.VideoFlowVH)?.release()
        }

        exoPlayerList.forEach { it.release() }
    }

    /**
     * Returns null when unattached or when no range is visible. Otherwise it collects one entry
     * per visible position, which may be null.
     */
    private fun getVisibleViewHolders(): List<RecyclerView.ViewHolder?>? {
        if (recyclerView == null) {
            return null
        }

        val (firstVisible, lastVisible) = getVisibleRange() ?: return null

        if (firstVisible == -1 || lastVisible == -1) return null

        return mutableListOf<RecyclerView.ViewHolder?>().apply {
            for (index in firstVisible..lastVisible) {
                add(recyclerView!!.findViewHolderForAdapterPosition(index))
            }
        }
    }

    /**
     * Linear layouts give the first and last visible positions. Staggered grids take the minimum
     * of the per-span firsts and the maximum of the per-span lasts: firsts [3, 2] and lasts [7, 8]
     * give 2 to 8. Other layout managers give null.
     */
    private fun getVisibleRange(): Pair<Int, Int>? {
        val layoutManager = recyclerView?.layoutManager ?: return null
        return when (layoutManager) {
            is LinearLayoutManager -> {
                val first = layoutManager.findFirstVisibleItemPosition()
                val last = layoutManager.findLastVisibleItemPosition()
                if (first != -1 && last != -1) first to last else null
            }
            is StaggeredGridLayoutManager -> {
                val firstPositions = layoutManager.findFirstVisibleItemPositions(null)
                val lastPositions = layoutManager.findLastVisibleItemPositions(null)
                if (firstPositions.isNotEmpty() && lastPositions.isNotEmpty()) {
                    firstPositions.minOrNull()!! to lastPositions.maxOrNull()!!
                } else null
            }
            else -> null
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Appends a page; the total is updated first. An empty page hides the footer and returns.
     * Otherwise the current posts are prepended to the caller's list, which then becomes the
     * backing list. With 10 shown posts and 5 new ones, positions 12 to 16 are announced.
     */
    fun loadData(data: MutableList<PostData>, total: Int = postTotal) {
        isLoadingNextPage = false
        this.postTotal = total

        if (data.isEmpty()) {
            loadingViewHolder?.gone()
            return
        }

        notifyItemRangeInserted(postDataList.size + postIndex, data.size)
        // new page goes after the posts already shown
        data.addAll(0, postDataList)
        this.postDataList = data

        if (postDataList.size >= postTotal) {
            loadingViewHolder?.gone()
        }
    }

    /**
     * On each bind, builds the rank grid from topicData with a new HotTopicAdapter and sets its
     * tap handler.
     */
    inner class TopicRankVH(val view: View) :
        RecyclerView.ViewHolder(view) {

        fun bindData() {
            val data = topicData ?: return
            val topicListView: GridView = view.findViewById(R.id.post_topic_tag)
            topicListView.adapter = HotTopicAdapter(data.topicList)
            topicListView.setOnItemClickListener { _, _, position, _ ->
                SDKLog.i("TopicAdapter", "TopicRank $position")
                // Taps on grid positions beyond topicList.list are ignored.
                if (position < data.topicList.list.size) {
                    topicRankClickListener(
                        data.topicList.list[position],
                        position
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // A view type that is not in PostType leaves type null and throws at type!! in the else
        // branch.
        val type = PostType.entries.find { it.index == viewType }

        return when (type) {
            VIEW_TYPE_RANK -> TopicRankVH(
                inflater.inflate(
                    R.layout.item_main_rank,
                    parent,
                    false
                )
            )
            VIEW_TYPE_SEND_POST -> SendPostVH(
                inflater.inflate(
                    R.layout.post_item_send,
                    parent,
                    false
                )
            )
            VIEW_TYPE_LOADING -> {
                // Each newly created footer replaces the remembered one. It is hidden at once if
                // every post is already loaded.
                loadingViewHolder = LoadingViewHolder.create(parent)
                if (postDataList.size >= postTotal) {
                    loadingViewHolder?.gone()
                }
                loadingViewHolder!!
            }
            else -> initPostViewHolder(type!!, parent)
        }
    }

    override fun getItemCount(): Int {
        // Posts plus three fixed rows, so an empty list still shows rank, send-post and footer.
        return postDataList.size + OTHER_ITEM_COUNT
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> VIEW_TYPE_RANK.index
            position == 1 -> VIEW_TYPE_SEND_POST.index
            // The footer check comes before the post lookup, so position - 2 stays inside the
            // list. A type of 1 means an image post; any other value means a player post.
            position == postDataList.size + OTHER_ITEM_COUNT - 1 -> VIEW_TYPE_LOADING.index
            postDataList[position - 2].type == 1 -> ITEM_TYPE_IMAGE.index
            else -> ITEM_TYPE_PLAYER.index
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Forwards attach events only to player post holders.
        super.onViewAttachedToWindow(holder)
        when (holder) {
            is PlayerPostViewHolder -> holder.onViewAttachedToWindow()
            else -> {
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // Forwards detach events only to player post holders.
        super.onViewDetachedFromWindow(holder)

        when (holder) {
            is PlayerPostViewHolder -> holder.onViewDetachedFromWindow()
            else -> {
            }
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Routes the two-argument bind through the payload version with no payloads, which means a
        // full bind.
        onBindViewHolder(holder, position, ArrayList())
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        applyFullSpanIfNeeded(holder, position)
        //根据类型绑定具体view holder
        when (holder) {
            is TopicRankVH -> {
                holder.bindData()
            }
            is PostViewHolder -> {
                //如果代码走到这里，说明holder必定是已知type，非未知type,因此进行强转
                val data = postDataList[position - postIndex]
                //如果payload中有值，则执行部分刷新
                if (payloads.size > 0) {
                    // Non-empty payloads come from notifications such as the one in updatePostData
                    // and refresh only the listed fields.
                    holder.partRefresh(data, payloads)
                } else {
                    holder.bindData(data)

                    if (holder is PlayerPostViewHolder) {
                        val exoPlayer = holder.exoPlayer!!
                        // Only full binds register the player. The membership check prevents
                        // duplicates when the same holder rebinds.
                        if (exoPlayer !in exoPlayerList) exoPlayerList.add(exoPlayer)
                    }
                }
            }
        }

        // Same prefetch rule as the other feed: with 20 posts, binding position 15 triggers a
        // request. With 7 or fewer posts, max() moves the trigger to position 2.
        if (position == max(postDataList.size - 5,postIndex) && postDataList.size < postTotal && !isLoadingNextPage) {
            isLoadingNextPage = true
            loadNextPageListener()
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        when (holder) {
            is PlayerPostViewHolder -> {
                val exoPlayer = holder.exoPlayer
                // Removing the player here means release() will no longer touch it once the holder
                // is recycled.
                exoPlayerList.remove(exoPlayer)
                holder.onViewRecycled()
            }
            else -> {
            }
        }
    }

    /**
     * Builds post holders in the same way as PostAdapter, but with the fixed classify "topic" and
     * the outer listener passed directly.
     */
    private fun initPostViewHolder(
        viewType: PostType,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        val layoutRes = if (waterfallEnabled) R.layout.item_post_waterfall else R.layout.item_post
        val itemView = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        val vh = getPostViewHolder(
            viewType,
            itemView,
            postViewModel,
            "topic",
            itemClickListener,
            waterfallEnabled
        )

        vh.itemChangedListener = { type: Int, data: PostData ->
            //通知postList中的相关贴文更新状态
            postViewModel.setInteractionPostData(data)
            when (type) {
                // Type 1 is a follow. Every other post by the same author is marked followed
                // (follow = 1) and refreshed at once; the holder's own row is skipped.
                1 -> {
                    postDataList.forEachIndexed { index, it ->
                        if (data.master.userId == it.master.userId && index + postIndex != vh.layoutPosition) {
                            it.master.follow = 1 //追蹤他人
                            notifyItemChanged(index + postIndex)
                        }
                    }
                }
                // Type 2 is a like. stared is copied onto every post with the same postId, and
                // each one is refreshed synchronously.
                2 -> {
                    //如果是按讚item,刷新话题中同一个贴文
                    postDataList.forEachIndexed { index, it ->
                        if (it.postId == data.postId) {
                            it.stared = data.stared
                            notifyItemChanged(index + postIndex)
                        }
                    }
                }
            }
        }
        return vh
    }

    /**
     * In staggered grids, the rank, send-post and footer rows span the full width, and posts take
     * one column.
     */
    private fun applyFullSpanIfNeeded(holder: RecyclerView.ViewHolder, position: Int) {
        val layoutParams = holder.itemView.layoutParams
        if (layoutParams !is StaggeredGridLayoutManager.LayoutParams) return
        val viewType = getItemViewType(position)
        val isFullSpan = viewType == VIEW_TYPE_RANK.index ||
            viewType == VIEW_TYPE_SEND_POST.index ||
            viewType == VIEW_TYPE_LOADING.index
        layoutParams.isFullSpan = isFullSpan
    }
}
