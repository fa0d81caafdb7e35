/*
 * Loads posts from the sameStyle request and shows them in the base layout's RecyclerView through
 * a PostAdapter. onViewCreated sets the "discover" classify key and starts the first load.
 * loadData runs the request in the view lifecycle scope, shows errors as toasts, and on success
 * either reveals the empty view or passes the list to showData; every emitted state also goes to
 * loadDataState. showData builds the adapter on the first data and afterwards refreshes or
 * appends, and the adapter's next-page callback calls loadData(false) again.
 */
package com.welnevia.ui.post.fragment

import com.selteto.common.ui.showToast
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorritix.videoflow.R
import com.welnevia.ui.post.adapter.PostAdapter
import com.welnevia.ui.post.model.PostData
import com.welnevia.ui.post.net.sameStyle
import com.welnevia.ui.post.showToast
import com.selteto.common.net.netRequest
import com.selteto.common.net.onError
import com.selteto.common.net.onSuccess
import kotlinx.coroutines.launch

/**
@Description: 同款Fragment
 */
class SameStyleFragment : BasePostFragment() {

    private var dataPage: Int = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setClassify("discover")
        loadData(false)
    }

    override fun loadData(isRefresh: Boolean) {
        viewLifecycleOwner.lifecycleScope.launch {
            netRequest { sameStyle() }
                .onError { code, msg ->
                    kotlin.run {
                        // A code of -1 shows only the message; any other code is appended, so
                        // "timeout" with code 500 becomes "timeout 500".
                        val showMsg = if (code == -1) msg.toString() else "${msg} $code"
                        showToast(requireActivity(), showMsg)
                    }
                }
                .onSuccess {
                    val emptyView = requireView().findViewById<View>(R.id.post_base_layout_empty)
                    val list = it.data?.list
                    // An empty result reveals the empty view only while no adapter is attached;
                    // once posts are on screen, an empty response leaves them visible.
                    if (list.isNullOrEmpty()) {
                        val rv = rootView.findViewById<RecyclerView>(R.id.post_base_rv)
                        if (rv?.adapter == null) {
                            emptyView.visibility = View.VISIBLE
                        }
                    } else {
                        emptyView.visibility = View.GONE
                        val datas = list
                        showData(isRefresh, datas)
                    }
                }.collect { loadDataState(it) }
        }
    }

    /**
     * The first call creates the adapter whatever isRefresh is; later calls replace the adapter's
     * items on refresh and append them otherwise.
     */
    fun showData(isRefresh: Boolean, data: List<PostData>) {
        val refreshLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.post_base_refresh)
        refreshLayout.isRefreshing = false
        val rv = rootView.findViewById<RecyclerView>(R.id.post_base_rv)
        val existAdapter = rv.adapter
        if (existAdapter == null) {
            initRecyclerView(data)
        } else {
            // initRecyclerView attaches only a PostAdapter, so this cast matches what this
            // fragment installs.
            val adapter = existAdapter as PostAdapter
            if (isRefresh) {
                adapter.refreshData(data.toMutableList())
            } else {
                adapter.loadData(data.toMutableList())
            }
        }
    }

    private fun initRecyclerView(data: List<PostData>) {
        val rv = rootView.findViewById<RecyclerView>(R.id.post_base_rv)
        val adapter = PostAdapter(
            postViewModel,
            "discover",
            MyPostItemClickListener()
        )
        // Reaching the end of the list triggers a non-refresh load, which appends through
        // showData.
        adapter.loadNextPageListener = {
            loadData(false)
        }
        adapter.setData(data, Int.MAX_VALUE)
        rv.adapter = adapter
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only an upward scroll of more than 5 pixels shows the back-to-top button, and it
                // stays hidden while the first item is visible; dy = -3 changes nothing, and any
                // downward scroll hides it.
                if (dy < -5) {
                    val iv = requireView().findViewById<ImageView>(R.id.post_base_to_top_iv)
                    iv.visibility = View.VISIBLE
                    val lm = recyclerView.layoutManager as LinearLayoutManager
                    if (lm.findFirstVisibleItemPosition() == 0) {
                        iv.visibility = View.GONE
                    }
                } else if (dy > 0) {
                    requireView().findViewById<ImageView>(R.id.post_base_to_top_iv).visibility = View.GONE
                }
            }
        })
    }
}
