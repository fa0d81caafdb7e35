/*
 * Shows the discover tab's recommended posts in a waterfall grid, starting from cached posts when
 * any exist. bootstrapData renders the cache from PostTabCacheStore and lets the store decide
 * whether to fetch the first page. loadData sends a refresh or a first load to requestFirstPage
 * and later scrolling to requestLoadMore, and both call the same recommend endpoint. showData
 * creates the PostAdapter on first use and afterwards replaces or appends its list, and after each
 * non-empty response the adapter's whole list is written back to the cache.
 */
package com.welnevia.ui.post.fragment

import com.selteto.common.ui.showToast
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorritix.videoflow.R
import com.welnevia.ui.post.adapter.PostAdapter
import com.welnevia.ui.post.adapter.PostType
import com.welnevia.ui.post.adapter.WaterfallLayoutHelper
import com.welnevia.ui.post.cache.PostTabCacheStore
import com.welnevia.ui.post.cache.PostTabType
import com.welnevia.ui.post.model.PostData
import com.welnevia.ui.post.net.recommend
import com.welnevia.ui.post.showToast
import com.selteto.common.net.netRequest
import com.selteto.common.net.onError
import com.selteto.common.net.onSuccess
import kotlinx.coroutines.launch

private const val TAG = "DiscoverFragment"

/**
 * [发现页，展示推荐帖子]
 */
class DiscoverFragment : BasePostFragment() {

    /**
     * Reports whether the discover cache in PostTabCacheStore is valid for the first render.
     */
    override fun hasValidCacheForInitialRender(): Boolean =
        PostTabCacheStore.hasValidListCache(PostTabType.DISCOVER)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setClassify("discover")
        bootstrapData()
    }

    /**
     * [子类实现加载数据]
     */
    override fun loadData(isRefresh: Boolean) {
        // Without an adapter nothing has been shown yet, so even a load-more call fetches a first
        // page.
        if (isRefresh) {
            requestFirstPage()
        } else {
            val rv = rootView.findViewById<RecyclerView>(R.id.post_base_rv)
            //数据未加载时重新加载
            if (rv.adapter == null) {
                requestFirstPage()
            } else {
                requestLoadMore()
            }
        }
    }

    private fun bootstrapData() {
        val cache = PostTabCacheStore.read(PostTabType.DISCOVER)
        // True only for a non-null, non-empty cached list; a null cache or a null list counts as
        // no data.
        val hasData = cache?.list?.isEmpty() == false
        if (hasData) {
            rootView.findViewById<View>(R.id.post_base_layout_empty).visibility = View.GONE
            showData(true, cache!!.list!!)
        }
        // Whether the cache was empty is passed to the store, which decides whether a network
        // fetch follows the cached render.
        if (PostTabCacheStore.shouldRefresh(PostTabType.DISCOVER, !hasData)) {
            requestFirstPage()
        }
    }

    private fun requestFirstPage() {
        viewLifecycleOwner.lifecycleScope.launch {
            netRequest { recommend() }
                .onError { errCode, msg ->
                    val toastMsg = if (errCode == -1) {
                        msg.toString()
                    } else {
                        "$msg $errCode"
                    }
                    showToast(requireActivity(), toastMsg)
                }
                .onSuccess { data ->
                    val emptyLayout = requireView().findViewById<View>(R.id.post_base_layout_empty)
                    val list = data.data?.list ?: emptyList()
                    // An empty response clears the shown list, shows the empty layout and stores
                    // an empty cache with both counts set to 0.
                    if (list.isEmpty()) {
                        showData(true, emptyList())
                        emptyLayout.visibility = View.VISIBLE
                        PostTabCacheStore.write(PostTabType.DISCOVER, emptyList(), 0, 0)
                    } else {
                        emptyLayout.visibility = View.GONE
                        showData(true, list)
                        persistDiscoverCache()
                    }
                }.collect { loadDataState(it) }
        }
    }

    private fun requestLoadMore() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Uses the same endpoint as the first page with no page argument. The results are
            // appended, and even an empty list hides the empty layout.
            netRequest { recommend() }
                .onError { errCode, msg ->
                    val toastMsg = if (errCode == -1) {
                        msg.toString()
                    } else {
                        "$msg $errCode"
                    }
                    showToast(requireActivity(), toastMsg)
                }
                .onSuccess { data ->
                    val emptyLayout = requireView().findViewById<View>(R.id.post_base_layout_empty)
                    val list = data.data?.list ?: emptyList()
                    emptyLayout.visibility = View.GONE
                    showData(false, list)
                    persistDiscoverCache()
                }.collect { loadDataState(it) }
        }
    }

    private fun persistDiscoverCache() {
        val rv = rootView.findViewById<RecyclerView>(R.id.post_base_rv)
        val adapter = rv.adapter as? PostAdapter ?: return
        // The cached list is everything the adapter holds, with its size as the count.
        PostTabCacheStore.write(
            PostTabType.DISCOVER,
            adapter.postDataList,
            adapter.postDataList.size,
        )
    }

    /**
     * [展示数据]
     */
    private fun showData(isRefresh: Boolean, data: List<PostData>) {
        val refreshLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.post_base_refresh)
        // Each response stops the pull-to-refresh spinner before the list is updated.
        refreshLayout.setRefreshing(false)
        val rv = rootView.findViewById<RecyclerView>(R.id.post_base_rv)
        //数据未加载时，初始化 recycler 及首次数据
        if (rv.adapter == null) {
            initRecyclerView(data)
        } else {
            val adapter = rv.adapter as PostAdapter
            if (isRefresh) {
                adapter.refreshData(data.toMutableList())
            } else {
                adapter.loadData(data.toMutableList())
            }
        }
        showAwardPop()
    }

    /**
     * [第一次（首页）进入初始化 RV]
     */
    private fun initRecyclerView(list: List<PostData>) {
        val rv = rootView.findViewById<RecyclerView>(R.id.post_base_rv)
        WaterfallLayoutHelper.apply(rv)
        val adapter = PostAdapter(
            postViewModel,
            "discover",
            MyPostItemClickListener(),
            true,
        )
        // The adapter asks for the next page through loadData(false).
        adapter.loadNextPageListener = {
            loadData(false)
        }
        adapter.setData(list, Int.MAX_VALUE)
        rv.adapter = adapter

        //处理瀑布流布局  发帖及加载项占一行
        val lp = rv.layoutManager
        if (lp is GridLayoutManager) {
            lp.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val viewType = adapter.getItemViewType(position)
                    // Send-post and loading rows take 2 spans so that each fills a whole row;
                    // every other item takes 1.
                    if (viewType == PostType.VIEW_TYPE_SEND_POST.index ||
                        viewType == PostType.VIEW_TYPE_LOADING.index
                    ) {
                        return 2
                    }
                    return 1
                }
            }
        }
        //滚动时控制回到顶部按钮的显示
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Scrolling up by more than 5 pixels shows the back-to-top button unless the first
                // visible item is position 0, using the smallest first position across spans for a
                // staggered grid. Scrolling down hides the button, and a dy from -5 to 0 leaves it
                // unchanged.
                if (dy < -5) {
                    val imgTop = requireView().findViewById<ImageView>(R.id.post_base_to_top_iv)
                    imgTop.visibility = View.VISIBLE
                    val firstItem = when (val lm = recyclerView.layoutManager) {
                        is StaggeredGridLayoutManager -> lm.findFirstVisibleItemPositions(null)
                            .minOrNull() ?: 0

                        is LinearLayoutManager -> lm.findFirstVisibleItemPosition()
                        else -> 0
                    }
                    if (firstItem == 0) {
                        imgTop.visibility = View.GONE
                    }


                } else if (dy > 0) {
                    requireView().findViewById<ImageView>(R.id.post_base_to_top_iv).visibility =
                        View.GONE

                }

            }
        })
    }

}
