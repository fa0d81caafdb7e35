/*
 * Shows the topic tab: a ranking header followed by posts from up to seven ranked topics, with a
 * cache that lets the first render appear before the network answers. bootstrapData reads
 * PostTabCacheStore, restores topicData, topicIds, currentTotal and nextPage, and asks the store
 * whether to fetch again. loadRankData fetches the ranking, rebuilds topicIds and requests page 1
 * of posts through requestTopicPage. requestTopicPage shows or appends posts through showData and
 * writes the adapter's whole list back to the cache. The ranking has to arrive before any post
 * page, because post requests send topicIds. An empty ranking or an empty first page installs an
 * empty PostAdapter in place of the TopicAdapter.
 */
package com.welnevia.ui.post.fragment

import com.selteto.common.ui.showToast
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lorritix.videoflow.R
import com.welnevia.ui.post.adapter.PostAdapter
import com.welnevia.ui.post.adapter.PostType
import com.welnevia.ui.post.adapter.TopicAdapter
import com.welnevia.ui.post.adapter.WaterfallLayoutHelper
import com.welnevia.ui.post.cache.PostTabCacheStore
import com.welnevia.ui.post.cache.PostTabType
import com.welnevia.ui.post.model.PostData
import com.welnevia.ui.post.model.Topic
import com.welnevia.ui.post.model.TopicData
import com.welnevia.ui.post.net.circleTopicRank
import com.welnevia.ui.post.net.circleTopics
import com.welnevia.ui.post.showToast
import com.selteto.common.model.BaseData
import com.selteto.common.net.RequestResult
import com.selteto.common.net.netRequest
import com.selteto.common.net.onError
import com.selteto.common.net.onSuccess
import com.selteto.common.ui.replaceFragment
import com.selteto.common.ui.toastShort
import kotlinx.coroutines.launch

private const val TAG = "TopicFragment"

class TopicFragment : BasePostFragment() {

    /**
     * Total post count from the last post-page response or from the cache; it is passed to
     * TopicAdapter on every data update and written to the cache.
     */
    private var currentTotal = 0

    /**
     * The initial render counts as cached only when the stored entry holds a ranking; a cached
     * post list without a ranking does not count.
     */
    override fun hasValidCacheForInitialRender(): Boolean {
        val cache = PostTabCacheStore.read(PostTabType.TOPIC) ?: return false
        return cache.topicRank != null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setClassify("topic")
        bootstrapData()

        // Posts changed through the shared view model are pushed into the TopicAdapter; while the
        // empty PostAdapter is attached, these updates are ignored.
        postViewModel.interactionPostData.observe(viewLifecycleOwner) {
            it?.let { postData ->
                rootView.findViewById<RecyclerView>(R.id.post_base_rv)?.adapter?.let { mAdapter ->
                    if (mAdapter is TopicAdapter) {
                        mAdapter.updatePostData(postData)
                    }
                }
            }
        }
    }

    private var topicData: TopicData? = null
    /**
     * Next post page to request. It is 1 right after a new ranking and 2 after a refreshed first
     * page.
     */
    private var nextPage = 1
    /**
     * Comma-joined ids of the first seven ranked topics. While it is empty, post pages can't be
     * requested, so loadData falls back to the ranking.
     */
    private var topicIds: String = ""

    /**
     * A refresh, missing topic ids or an unattached adapter all reload the ranking first; only an
     * attached adapter with known ids fetches nextPage. The empty PostAdapter also counts as
     * attached, so with ids known its next-page callback requests a post page.
     */
    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            loadRankData()
            return
        }
        if (topicIds.isEmpty()) {
            loadRankData()
            return
        }
        val adapterAttached = rootView.findViewById<RecyclerView>(R.id.post_base_rv).adapter != null
        if (!adapterAttached) {
            loadRankData()
        } else {
            requestTopicPage(nextPage, false)
        }
    }

    private fun bootstrapData() {
        val cache = PostTabCacheStore.read(PostTabType.TOPIC)
        val hasCache = cache?.topicRank != null
        if (cache != null && hasCache) {
            topicData = cache.topicRank
            currentTotal = cache.total
            // Cache entries without stored ids fall back to ids rebuilt from the cached ranking.
            topicIds = cache.topicIds ?: buildTopicIds(topicData)
            topicData?.let { data ->
                postViewModel.setTopicData(data.topicList.list)
            }
            if (cache.list.isNotEmpty()) {
                rootView.findViewById<android.view.View>(R.id.post_base_layout_empty).visibility =
                    android.view.View.GONE
                showData(isRefresh = true, data = cache.list)
                // Paging resumes after the cached pages: 3 cached pages make the next request page
                // 4, and a count of 0 is raised to 1, giving page 2.
                nextPage = (cache.cachedPageCount.coerceAtLeast(1)) + 1
            } else {
                showTopicEmptyPage()
                nextPage = 1
            }
        }
        // The store is told whether the ranking was missing and decides whether to fetch; cached
        // content stays on screen until new data replaces it.
        if (PostTabCacheStore.shouldRefresh(PostTabType.TOPIC, !hasCache)) {
            loadRankData()
        }
    }

    private fun loadRankData() {
        lifecycleScope.launch {
            netRequest {
                circleTopicRank(1)
            }.onError { code, msg ->
                toastShort("$code $msg")
            }.onSuccess {
                val data = it as TopicData
                topicData = data
                postViewModel.setTopicData(data.topicList.list)
                topicIds = buildTopicIds(data)
                // A new ranking restarts paging at page 1.
                nextPage = 1
                // With no topics there is nothing to request posts for, so the empty page is shown
                // and an empty entry that still holds the ranking is cached, which lets the next
                // bootstrap count as cached.
                if (data.topicList.list.isEmpty() || topicIds.isEmpty()) {
                    currentTotal = 0
                    showTopicEmptyPage()
                    PostTabCacheStore.write(
                        PostTabType.TOPIC,
                        emptyList(),
                        0,
                        0,
                        topicData,
                        topicIds
                    )
                } else {
                    rootView.findViewById<android.view.View>(R.id.post_base_layout_empty).visibility =
                        android.view.View.GONE
                    // isRefresh true makes showData replace any posts already shown instead of
                    // appending.
                    requestTopicPage(page = 1, isRefresh = true)
                }
            }.collect {
                loadDataState(it as RequestResult<BaseData>)
            }
        }
    }

    private fun buildTopicIds(data: TopicData?): String {
        if (data == null) return ""
        // Only the first seven topics are used; ids "a" and "b" give "a,b", and a null ranking
        // gives an empty string.
        return data.topicList.list.take(7).joinToString(",") { topic -> topic.topicId }
    }

    private fun showTopicEmptyPage() {
        rootView.findViewById<android.view.View>(R.id.post_base_layout_empty).visibility =
            android.view.View.VISIBLE
        rootView.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.post_base_refresh).isRefreshing =
            false
        // Installs an empty PostAdapter, so the next showData call finds no TopicAdapter and
        // builds a new one.
        initEmptyRecyclerView()
    }

    private fun requestTopicPage(page: Int, isRefresh: Boolean) {
        viewLifecycleOwner.lifecycleScope.launch {
            netRequest {
                circleTopics(page, topicIds)
            }.onError { code, msg ->
                val errMsg = if (code == -1) "$msg" else "$msg $code"
                showToast(requireActivity(), errMsg)
            }.onSuccess {
                val emptyView = requireView().findViewById<android.view.View>(R.id.post_base_layout_empty)
                val list = it.postList.list ?: emptyList()
                // The total is taken even when the page is empty.
                currentTotal = it.postList.total
                if (list.isEmpty()) {
                    // An empty page that is not a refresh leaves the posts, nextPage and the cache
                    // unchanged.
                    if (isRefresh) {
                        showTopicEmptyPage()
                        nextPage = 1
                        PostTabCacheStore.write(
                            PostTabType.TOPIC,
                            emptyList(),
                            0,
                            0,
                            topicData,
                            topicIds
                        )
                    }
                } else {
                    emptyView.visibility = android.view.View.GONE
                    showData(isRefresh, list)
                    // A refreshed first page sets the next page to 2; an appended page 3 sets it
                    // to 4.
                    nextPage = if (isRefresh) 2 else page + 1
                    persistTopicCache()
                }
            }.collect {
                loadDataState(it)
            }
        }
    }

    /**
     * The cache stores the adapter's whole list, so every page loaded so far is kept, not only the
     * last response; with no TopicAdapter attached it stores an empty list.
     */
    private fun persistTopicCache() {
        val adapter = rootView.findViewById<RecyclerView>(R.id.post_base_rv).adapter as? TopicAdapter
        val posts = adapter?.postDataList ?: emptyList()
        PostTabCacheStore.write(
            tab = PostTabType.TOPIC,
            list = posts,
            total = currentTotal,
            topicRank = topicData,
            topicIds = topicIds
        )
    }

    /**
     * Any adapter other than TopicAdapter, including the empty PostAdapter or none at all, is
     * replaced by a new TopicAdapter built from this data, even when appending.
     */
    private fun showData(isRefresh: Boolean, data: List<PostData>) {
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.post_base_rv)
        rootView.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.post_base_refresh).isRefreshing = false
        val adapter = recyclerView.adapter
        if (adapter is TopicAdapter) {
            if (isRefresh) {
                adapter.refreshData(data.toMutableList(), currentTotal)
            } else {
                adapter.loadData(data.toMutableList(), currentTotal)
            }
        } else {
            initRecyclerView(data)
        }
    }

    private fun initEmptyRecyclerView() {
        rootView.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.post_base_refresh).isRefreshing = false
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.post_base_rv)
        WaterfallLayoutHelper.apply(recyclerView)
        // Old listeners are cleared because adapters can be swapped several times; without this
        // each swap would add another back-to-top listener.
        recyclerView.clearOnScrollListeners()
        val adapter = PostAdapter(postViewModel, "topic", MyPostItemClickListener(), true)
        adapter.loadNextPageListener = {
            loadData(false)
        }
        adapter.setData(emptyList(), 0)
        recyclerView.adapter = adapter
        (recyclerView.layoutManager as? GridLayoutManager)?.spanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup() {
                // Applies only when WaterfallLayoutHelper leaves a GridLayoutManager: loading and
                // send-post rows take 2 spans, posts take 1.
                override fun getSpanSize(position: Int): Int {
                    val type = adapter.getItemViewType(position)
                    if (type == PostType.VIEW_TYPE_LOADING.index || type == PostType.VIEW_TYPE_SEND_POST.index) {
                        return 2
                    }
                    return 1
                }
            }
        attachScrollListener(recyclerView)
    }

    private fun initRecyclerView(data: List<PostData>) {
        rootView.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.post_base_refresh).isRefreshing = false
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.post_base_rv)
        WaterfallLayoutHelper.apply(recyclerView)
        recyclerView.clearOnScrollListeners()
        val adapter = TopicAdapter(postViewModel, MyPostItemClickListener(), true)
        // The adapter receives the ranking here; taps on ranking entries come back through
        // topicRankClickListener.
        adapter.topicData = topicData
        adapter.loadNextPageListener = {
            loadData(false)
        }
        adapter.topicRankClickListener = { topic, position ->
            clickTopicRank(topic, position)
        }
        adapter.setData(data, currentTotal)
        recyclerView.adapter = adapter
        (recyclerView.layoutManager as? GridLayoutManager)?.spanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup() {
                // Unlike the empty adapter, the ranking row also spans both columns.
                override fun getSpanSize(position: Int): Int {
                    val type = adapter.getItemViewType(position)
                    if (type == PostType.VIEW_TYPE_LOADING.index || type == PostType.VIEW_TYPE_SEND_POST.index
                        || type == PostType.VIEW_TYPE_RANK.index
                    ) {
                        return 2
                    }
                    return 1
                }
            }
        attachScrollListener(recyclerView)
    }

    private fun attachScrollListener(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy < -5) {
                    val mToTopV = requireView().findViewById<ImageView>(R.id.post_base_to_top_iv)
                    mToTopV.visibility = android.view.View.VISIBLE
                    var mFirstVisibleItemPosition = 0
                    val layoutManager = recyclerView.layoutManager
                    // A staggered grid reports one first position per span and the smallest is
                    // used, so [4, 2] gives 2; an empty array gives 0.
                    if (layoutManager is StaggeredGridLayoutManager) {
                        val visibleItemPositions = layoutManager.findFirstVisibleItemPositions(null)
                        mFirstVisibleItemPosition = visibleItemPositions.minOrNull() ?: 0
                    } else if (layoutManager is LinearLayoutManager) {
                        mFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    }
                    if (mFirstVisibleItemPosition == 0) {
                        mToTopV.visibility = android.view.View.GONE
                    }
                } else if (dy > 0) {
                    requireView().findViewById<ImageView>(R.id.post_base_to_top_iv).visibility =
                        android.view.View.GONE
                }
            }
        })
    }

    /**
     * Other positions open TopicPostFragment with the tapped topic's id and name as arguments,
     * which it reads in onViewCreated.
     */
    private fun clickTopicRank(topic: Topic, position: Int) {
        // Position 7 opens the full topic ranking
        if (position == 7) {
            replaceFragment(R.id.post_fragment_content, TopicRankFragment(), false)
        } else {
            val mTopicPostFragment = TopicPostFragment()
            val args = Bundle()
            args.putString("topic_id", topic.topicId)
            args.putString("topic_name", topic.topicName)
            mTopicPostFragment.arguments = args
            Log.e("TopicFragment", "initTopic: $parentFragmentManager")
            replaceFragment(R.id.post_fragment_content, mTopicPostFragment, false)
        }
    }

}
