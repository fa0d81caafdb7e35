/*
 * Shows the follow feed as a waterfall list, drawing any cached snapshot first and then loading
 * pages from the network. bootstrapData reads PostTabCacheStore, draws the cached posts, sets
 * nextPage, and asks the store whether a network refresh is due. requestPage runs circleFollow in
 * the view's lifecycle scope and passes each result to showData, which builds the RecyclerView
 * once and later refreshes or appends on the existing PostAdapter. After every non-empty page, the
 * adapter's whole list is written back to the cache. A positive count from the activity-scoped
 * PostViewModel also triggers a refresh.
 */
package com.welnevia.ui.post.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welnevia.ui.post.adapter.PostAdapter
import com.welnevia.ui.post.adapter.PostType
import com.welnevia.ui.post.adapter.WaterfallLayoutHelper
import com.welnevia.ui.post.cache.PostTabCacheStore
import com.welnevia.ui.post.cache.PostTabType
import com.welnevia.ui.post.fragment.viewmodel.PostViewModel
import com.welnevia.ui.post.model.PostData
import com.welnevia.ui.post.net.circleFollow
import com.welnevia.ui.post.showToast
import com.selteto.common.net.netRequest
import com.selteto.common.net.onError
import com.selteto.common.net.onSuccess
import kotlinx.coroutines.launch

private const val TAG = "FollowFragment"
class FollowFragment : BasePostFragment() {

    /**
     * Page number used by the next load-more request. It stays 1 until a page or a cached snapshot
     * has been shown.
     */
    private var nextPage = 1
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setClassify("follow")
        bootstrapData()
        // The view model is scoped to the activity, so other screens sharing it can trigger this
        // refresh. It is observed with viewLifecycleOwner, so updates stop once the view is
        // destroyed.
        ViewModelProvider(requireActivity()).get(PostViewModel::class.java).followingUpdateLiveData.observe(viewLifecycleOwner) { num: Int ->
            if (num > 0) {
                loadData(true)
            }
        }
    }

    override fun hasValidCacheForInitialRender(): Boolean {
        return PostTabCacheStore.hasValidListCache(PostTabType.FOLLOW)
    }

    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            requestPage(1, true)
            return
        }
        // A null adapter means the list was never built, so even a load-more request starts over
        // at page 1 as a refresh.
        val adapter = rootView.findViewById<RecyclerView>(com.lorritix.videoflow.R.id.post_base_rv).adapter
        if (adapter == null) {
            requestPage(1, true)
        } else {
            requestPage(nextPage, false)
        }
    }

    private fun bootstrapData() {
        val snapshot = PostTabCacheStore.read(PostTabType.FOLLOW)
        // A null snapshot and an empty cached list both count as missing.
        val cacheMissing = snapshot?.list.isNullOrEmpty()
        if (!cacheMissing) {
            rootView.findViewById<View>(com.lorritix.videoflow.R.id.post_base_layout_empty).visibility = View.GONE
            showData(true, snapshot!!.list, snapshot.total)
            // With cachedPageCount 3, nextPage becomes 4. A count of 0 is raised to 1, so nextPage
            // becomes 2.
            nextPage = snapshot.cachedPageCount.coerceAtLeast(1) + 1
        }
        // The store decides whether a refresh is due, given whether the cache was missing. If it
        // says no, the cached posts stay as the only content.
        if (PostTabCacheStore.shouldRefresh(PostTabType.FOLLOW, cacheMissing)) {
            requestPage(1, true)
        }
    }

    private fun requestPage(page: Int, isRefresh: Boolean) {
        viewLifecycleOwner.lifecycleScope.launch {
            netRequest { circleFollow(page) }
                .onError { errCode, msg ->
                    val err = if (errCode == -1) "$msg" else "$msg $errCode"
                    requireActivity().showToast(err)
                }
                .onSuccess {
                    val layoutEmpty = requireView().findViewById<View>(com.lorritix.videoflow.R.id.post_base_layout_empty)
                    val list = it.postList.list ?: emptyList()
                    val total = it.postList.total
                    if (list.isEmpty()) {
                        val recyclerView = rootView.findViewById<RecyclerView>(com.lorritix.videoflow.R.id.post_base_rv)
                        // On a refresh, or when no list exists yet, an empty page shows the empty
                        // layout and clears the list. It also resets nextPage and overwrites the
                        // cache with an empty list and zero counts.
                        if (isRefresh || recyclerView.adapter == null) {
                            layoutEmpty.visibility = View.VISIBLE
                            showData(true, emptyList(), 0)
                            nextPage = 1
                            PostTabCacheStore.write(PostTabType.FOLLOW, emptyList(), 0, 0)
                        } else {
                            // An empty load-more page appends nothing but still stops the refresh
                            // spinner. nextPage is left unchanged, so the same page is requested
                            // again next time.
                            showData(false, emptyList(), total)
                        }
                        return@onSuccess
                    }
                    layoutEmpty.visibility = View.GONE
                    showData(isRefresh, list, total)
                    // A refresh loaded page 1, so the next page is 2. A load-more of page 4 sets
                    // nextPage to 5.
                    nextPage = if (isRefresh) 2 else page + 1
                    persistFollowCache(total)

                }.collect {
                    loadDataState(it)

                }
        }
    }

    private fun persistFollowCache(total: Int) {
        // The write is skipped unless the adapter is a PostAdapter. It stores the adapter's whole
        // accumulated list, not only the page just loaded.
        val adapter = rootView.findViewById<RecyclerView>(com.lorritix.videoflow.R.id.post_base_rv).adapter as? PostAdapter
            ?: return
        PostTabCacheStore.write(PostTabType.FOLLOW, adapter.postDataList, total)
    }

    private fun showData(isRefresh: Boolean, data: List<PostData>, total: Int) {
        rootView.findViewById<SwipeRefreshLayout>(com.lorritix.videoflow.R.id.post_base_refresh).isRefreshing = false
        val adapter = rootView.findViewById<RecyclerView>(com.lorritix.videoflow.R.id.post_base_rv).adapter
        if (adapter == null) {
            initRecyclerView(data, total)
        } else {
            adapter as PostAdapter
            // A refresh goes to refreshData and a load-more goes to loadData. Each receives a new
            // mutable copy of the incoming list.
            if (isRefresh) {
                adapter.refreshData(data.toMutableList())
            } else {
                adapter.loadData(data.toMutableList())
            }
        }
    }

    private fun initRecyclerView(data: List<PostData>, total: Int) {
        rootView.findViewById<SwipeRefreshLayout>(com.lorritix.videoflow.R.id.post_base_refresh).isRefreshing = false
        val recyclerView = rootView.findViewById<RecyclerView>(com.lorritix.videoflow.R.id.post_base_rv)
        WaterfallLayoutHelper.apply(recyclerView)
        val adapter = PostAdapter(postViewModel, "follow", MyPostItemClickListener(), true)
        // The adapter calls this when it needs more items. Going through loadData(false) makes the
        // request use nextPage.
        adapter.loadNextPageListener = {
            loadData(false)
        }
        adapter.setData(data, total)
        recyclerView.adapter = adapter
        (recyclerView.layoutManager as? GridLayoutManager)?.apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val type = adapter.getItemViewType(position)
                    return when (type) {
                        // The send-post and loading rows take two spans, so they fill a whole row.
                        // Every other item takes one span.
                        PostType.VIEW_TYPE_SEND_POST.index, PostType.VIEW_TYPE_LOADING.index -> {
                            2
                        }

                        else -> {
                            1
                        }
                    }
                }
            }
        }
        val topIcon = rootView.findViewById<ImageView>(com.lorritix.videoflow.R.id.post_base_to_top_iv)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                when {
                    // Scrolling up by more than 5 pixels shows the to-top icon unless item 0 is
                    // visible. Scrolling down hides it, and a dy from -5 to 0 leaves it as it is.
                    dy < -5 -> {
                        topIcon.visibility = View.VISIBLE
                        val firstVisibleItemPosition = when (val layoutManager = recyclerView.layoutManager) {
                            is StaggeredGridLayoutManager -> {
                                val firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(null)
                                // A staggered layout reports one first-visible position per span,
                                // and the smallest is used. An empty result falls back to 0.
                                firstVisibleItemPositions.minOrNull() ?: 0
                            }

                            is LinearLayoutManager -> {
                                layoutManager.findFirstVisibleItemPosition()
                            }

                            else -> {
                                0
                            }
                        }
                        if (firstVisibleItemPosition == 0) {
                            topIcon.visibility = View.GONE
                        }
                    }

                    dy > 0 -> {
                        topIcon.visibility = View.GONE
                    }
                }
            }
        })
    }

}
