/*
 * Shows a fixed set of posts, chosen by IDs passed in the fragment arguments, with a back button
 * that removes the fragment. create stores the IDs in a bundle, and onViewCreated later reads them
 * by calling loadData once. onViewCreated also disables pull-to-refresh and moves the top padding
 * below the display notch. loadData requests the posts inside lifecycleScope and hands the list to
 * showData, which attaches a fresh adapter to the RecyclerView.
 */
package com.welnevia.ui.post.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorritix.videoflow.R
import com.welnevia.ui.post.adapter.TopicPostAdapter
import com.welnevia.ui.post.model.PostData
import com.welnevia.ui.post.net.postListByPostIds
import com.selteto.common.helper.DisplayNotchHelper
import com.selteto.common.net.onError
import com.selteto.common.net.onSuccess
import com.selteto.common.ui.removeFragment
import kotlinx.coroutines.launch

class PostListFragment : BasePostFragment() {


    companion object {
        /**
         * The "postIds" key must match the one loadData reads, or no request is ever made.
         */
        fun create(postIds: ArrayList<String>): PostListFragment {

            val bundle = Bundle()
            bundle.putStringArrayList("postIds", postIds)
            return PostListFragment().also { it.arguments = bundle }
        }
    }

    override fun loadLayout(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_pot_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Refresh stays off because the ID list never changes, so the only load is the one at the
        // end of this method.
        view.findViewById<SwipeRefreshLayout>(R.id.post_base_refresh).isEnabled = false
        view.findViewById<View>(R.id.list_post_back).setOnClickListener { removeFragment(this) }

        DisplayNotchHelper.getNotch(requireActivity())?.let { notch ->
            view.setPadding(view.paddingLeft, notch.top, view.paddingRight, view.paddingBottom)
        }
        loadData(false)
    }

    override fun loadData(isRefresh: Boolean) {
        val postIds = arguments?.getStringArrayList("postIds")
        // With null or empty IDs, no request runs and the list stays empty.
        if (!postIds.isNullOrEmpty()) {
            lifecycleScope.launch {
                // Both branches hide the progress bar, and collect hands every emitted state to
                // loadDataState.
                postListByPostIds(postIds).onError { code, msg ->
                    showProgressBar(false)
                    showToast(com.welnevia.R.string.net_error, code)
                }.onSuccess {
                    showProgressBar(false)
                    // A success with a null list leaves the RecyclerView without an adapter.
                    if (it.list != null) {
                        showData(it.list)
                    }
                }.collect { loadDataState(it) }
            }
        }
    }

    private fun showData(data: List<PostData>) {
        val rv = rootView.findViewById<RecyclerView>(R.id.post_base_rv)
        // Each call builds a new adapter and replaces any previous one.
        val adapter = TopicPostAdapter(postViewModel, "topic_map", MyPostItemClickListener())
        adapter.setData(data, Int.MAX_VALUE)
        rv.adapter = adapter
    }
}
