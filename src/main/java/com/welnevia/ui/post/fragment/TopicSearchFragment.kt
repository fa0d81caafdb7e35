/*
 * Lets the user search topics by typing a query and pressing search, done or Enter, then lists the
 * matches. searchTopic runs the request in lifecycleScope and shows or hides the progress view
 * from the flow's LOADING, Error and Success states. Meanwhile onError shows a toast and onSuccess
 * passes the result to showTopic. showTopic builds the TopicSearchAdapter on the first result and
 * only updates its data afterwards. Tapping a result pops this screen and opens TopicPostFragment
 * with that topic's id and name.
 */
package com.welnevia.ui.post.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.lorritix.videoflow.R
import com.welnevia.ui.post.adapter.TopicSearchAdapter
import com.welnevia.ui.post.model.TopicSearch
import com.welnevia.ui.post.model.TopicSearchData
import com.welnevia.ui.post.net.circleTopicSearch
import com.welnevia.widget.CircularProgressView
import com.selteto.common.helper.DisplayNotchHelper
import com.selteto.common.net.RequestResult
import com.selteto.common.net.netRequest
import com.selteto.common.net.onError
import com.selteto.common.net.onSuccess
import com.selteto.common.ui.showToast
import com.selteto.common.ui.popFragment
import com.selteto.common.ui.replaceFragment
import kotlinx.coroutines.launch

class TopicSearchFragment : BaseFragment() {

    /**
     * Kept so the collect block in searchTopic can find the progress view; it is set in
     * onCreateView and not cleared in this class.
     */
    private var rootView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_search_topic, container, false)
        rootView = view
        view.findViewById<ImageView>(R.id.search_topic_back).setOnClickListener {
            popFragment()
        }
        // Handles both IME search or done actions and hardware Enter key events. Returning true
        // consumes the event so the editor skips its default action, while other actions fall
        // through to false.
        view.findViewById<EditText>(R.id.layout_search_et).setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_DONE -> {
                    searchTopic(v.text.toString())
                    return@setOnEditorActionListener true
                }
                else ->
                    if (event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                        searchTopic(v.text.toString())
                        return@setOnEditorActionListener true
                    }
            }
            return@setOnEditorActionListener false
        }

        // Moves content below the display cutout by using the notch's top inset as top padding;
        // when getNotch returns null the inflated padding stays.
        DisplayNotchHelper.getNotch(requireActivity())?.let {
            view.setPadding(view.paddingLeft, it.top, view.paddingRight, view.paddingBottom)
        }
        return view
    }

    private fun searchTopic(topic: String) {
        // An empty query sends no request and leaves the current results on screen; text of only
        // spaces still passes this check.
        if (topic.isNotEmpty()) {
            lifecycleScope.launch {
                netRequest {
                    circleTopicSearch(topic)
                }
                    .onError { code, message ->
                        showToast(requireContext(), "${getString(R.string.get_data_fail)} $code $message")
                    }
                    .onSuccess {
                        showTopic(topic, it as TopicSearchData)
                    }
                    .collect {
                        // Show the progress indicator while loading, hide it once data or an error arrives
                        when (it) {
                            RequestResult.LOADING -> {
                                rootView?.findViewById<CircularProgressView>(R.id.post_search_progress)
                                    ?.visibility =
                                    View.VISIBLE
                            }
                            is RequestResult.Error -> {
                                rootView?.findViewById<CircularProgressView>(R.id.post_search_progress)
                                    ?.visibility =
                                    View.GONE
                            }
                            is RequestResult.Success -> {
                                rootView?.findViewById<CircularProgressView>(R.id.post_search_progress)
                                    ?.visibility =
                                    View.GONE
                            }
                        }
                    }
            }
        }
    }

    private fun showTopic(searchTxt: String, topicSearchData: TopicSearchData) {
        // requireView throws once the view is gone, so this must run while the fragment's view
        // exists.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.search_topic_rv)
        // Later searches hand the new list and query text to the existing adapter through
        // updateData, so itemClick is wired only once, on the first result.
        if (recyclerView.adapter != null) {
            (recyclerView.adapter as TopicSearchAdapter).updateData(topicSearchData.topicList, searchTxt)
        } else {
            val adapter = TopicSearchAdapter()
            adapter.itemClick = {
                clickItem(it)
            }
            adapter.setData(topicSearchData.topicList, searchTxt)
            recyclerView.adapter = adapter
        }
    }

    private fun clickItem(topicSearch: TopicSearch) {
        // Pops this search screen first, then replaces post_fragment_content with the chosen
        // topic's posts, passed in under the topic_id and topic_name keys.
        popFragment()
        replaceFragment(R.id.post_fragment_content, TopicPostFragment().apply {
            arguments = Bundle().apply {
                putString("topic_id", topicSearch.topicId)
                putString("topic_name", topicSearch.topicName)
            }
        }, false)
    }

}
