/*
 * Shows a ranked list of topics in a RecyclerView, seeded from postViewModel.topicData and
 * extended page by page. The adapter's loadNextPageListener calls loadTopicRank, which requests
 * the next page in lifecycleScope and appends the returned topics to the attached adapter. The
 * back view pops this fragment, and either search view swaps in TopicSearchFragment. Top padding
 * follows the display notch when one is reported.
 */
package com.welnevia.ui.post.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.lorritix.videoflow.R
import com.welnevia.ui.post.adapter.TopicRankAdapter
import com.welnevia.ui.post.model.Topic
import com.welnevia.ui.post.model.TopicData
import com.welnevia.ui.post.net.circleTopicRank
import com.selteto.common.helper.DisplayNotchHelper
import com.selteto.common.net.netRequest
import com.selteto.common.net.onError
import com.selteto.common.net.onSuccess
import com.selteto.common.ui.popFragment
import com.selteto.common.ui.replaceFragment
import com.selteto.common.ui.toastShort

import kotlinx.coroutines.launch

class TopicRankFragment : BaseFragment() {
    private var rootView: View? = null
    /**
     * Pre-incremented before each request, so the first extra load asks for page 2, then 3, and so
     * on.
     */
    private var listPage = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_topic_list, container, false)
        rootView = view
        view.findViewById<View>(R.id.report_back).setOnClickListener(::click)
        view.findViewById<View>(R.id.topic_list_search_bg).setOnClickListener(::click)
        view.findViewById<View>(R.id.topic_list_search_et).setOnClickListener(::click)
        initRecyclerView(view)
        DisplayNotchHelper.getNotch(requireActivity())?.let {
            view.setPadding(view.paddingLeft, it.top, view.paddingRight, view.paddingBottom)
        }
        return view
    }

    private fun loadTopicRank() {
        lifecycleScope.launch {
            netRequest { circleTopicRank(++listPage) }
                .onError { code, msg ->
                    toastShort("$code $msg")
                }
                .onSuccess { data ->
                    data as TopicData
                    // Reaches the list through rootView, so it relies on onCreateView having run,
                    // and the cast relies on initRecyclerView having attached a TopicRankAdapter.
                    rootView!!.findViewById<RecyclerView>(R.id.topic_list_rv).adapter?.let {
                        (it as TopicRankAdapter).insertData(data.topicList.list)
                    }
                }
                .collect { }
        }
    }

    private fun initRecyclerView(view: View) {
        val adapter = TopicRankAdapter()
        adapter.loadNextPageListener = { loadTopicRank() }
        // With no topics in the view model yet, this returns before the adapter is attached, so
        // the list stays empty and paging never starts.
        val value: List<Topic> = postViewModel.topicData.value ?: return
        adapter.setData(value)
        view.findViewById<RecyclerView>(R.id.topic_list_rv).adapter = adapter
    }

    private fun click(view: View) {
        when {
            view.id == R.id.topic_list_search_bg || view.id == R.id.topic_list_search_et -> {
                replaceFragment(R.id.post_fragment_content, TopicSearchFragment(), false)
            }
            view.id == R.id.report_back -> {
                popFragment()
            }
        }
    }
}
