/*
 * Shows one topic: a header with its name and counts, and a paged list of its posts in a
 * TopicPostAdapter. onViewCreated reads the id and name from the arguments and calls
 * loadTopicDetail, which shows the header and then calls loadData. Tag events from the shared view
 * model and clickTag both switch to another topic; clickTag resets the page and sets isNewData, so
 * the next result replaces the list and scrolls to the top. loadData cancels its previous job, so
 * only one page request runs at a time. The top-level isTopicPostFragmentShow flag is true between
 * onViewCreated and onDestroyView.
 */
package com.welnevia.ui.post.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorritix.videoflow.R
import com.welnevia.ui.post.adapter.TopicPostAdapter
import com.welnevia.ui.post.glideShow
import com.welnevia.ui.post.model.PostData
import com.welnevia.ui.post.model.PostFollowData
import com.welnevia.ui.post.model.TopicDetailData
import com.welnevia.ui.post.net.albumUrl
import com.welnevia.ui.post.net.circleTopicDetail
import com.welnevia.ui.post.net.circleTopics
import com.welnevia.ui.post.showToast
import com.welnevia.ui.post.unitySendMessage
import com.selteto.common.SDKLog
import com.selteto.common.helper.DisplayNotchHelper
import com.selteto.common.net.netRequest
import com.selteto.common.net.onError
import com.selteto.common.net.onSuccess
import com.selteto.common.ui.popFragment
import com.selteto.common.ui.showFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import androidx.fragment.app.Fragment

private const val TAG = "TopicPostFragment"

/**
@Description: 话题模块
 */
fun createTopicPostFragment(tag: String): Fragment {
    // The id is left empty and the tag becomes the name; loadTopicDetail looks the topic up and
    // takes the real id from the response.
    val topicFragment = TopicPostFragment()
    val bundle = Bundle()
    bundle.putString("topic_id", "")
    bundle.putString("topic_name", tag)
    topicFragment.arguments = bundle
    return topicFragment
}

/**
 * Set in onViewCreated and cleared in onDestroyView of any instance, so with two instances it
 * reflects the most recent call.
 */
var isTopicPostFragmentShow = false

class TopicPostFragment : BasePostFragment() {

    var topicId: String? = ""
    var topicName: String? = ""
    /**
     * True from picking a different topic until the first post response for it; it makes showData
     * replace the list and scroll to the top, and makes an empty response show the empty layout.
     */
    var isNewData = false
    /**
     * Next page to request; it goes back to 1 on refresh, on a new topic or a tag click, and goes
     * up by one after each successful response.
     */
    var dataPage = 1
    var recyclerView: RecyclerView? = null
    /**
     * Cancelled before each new request, so a response for an older page or topic can't be applied
     * after a newer one.
     */
    private var loadDataJob: Job? = null

    override fun loadLayout(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_topic_post, container, false)

        view.findViewById<View>(R.id.topic_post_back)
            .setOnClickListener(this::click)
        view.findViewById<View>(R.id.topic_post_search_tv)
            .setOnClickListener(this::click)
        view.findViewById<View>(R.id.topic_post_search_bg)
            .setOnClickListener(this::click)
        view.findViewById<View>(R.id.topic_post_discussion)
            .setOnClickListener(this::click)
        recyclerView = view.findViewById<RecyclerView>(R.id.post_base_rv)

        rootView = view
        isNewData = false
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setClassify("specific_topic")
        // Only the top padding takes the notch inset; the other sides keep their padding.
        val notch = DisplayNotchHelper.getNotch(requireActivity())
        notch?.let {
            view.setPadding(
                view.paddingLeft, it.top, view.paddingRight,
                view.paddingBottom
            )
        }

        topicId = arguments?.getString("topic_id")
        topicName = arguments?.getString("topic_name")

        loadTopicDetail(topicId, topicName, false)

        SDKLog.i("TopicPostFragment","topicId:$topicId topicName:$topicName")
        // Tag events carry an id and name pair and reload as a refresh, so the page counter
        // restarts at 1.
        postViewModel.getTagLiveData().observe(viewLifecycleOwner) {
            it?.let { (topicId, topicName) ->
                loadTopicDetail(topicId, topicName, true)
            }
        }

        isTopicPostFragmentShow = true
    }

    override fun onDestroyView() {
        super.onDestroyView()

        isTopicPostFragmentShow = false
    }

    override fun clickTag(tag: String) {
        // Starts paging over from page 1 because the posts will belong to a different topic.
        dataPage = 1
        lifecycleScope.launch {
            netRequest({
                // Looks the topic up by name only, with every '#' removed, so "#travel" becomes
                // "travel".
                circleTopicDetail("", tag.replace("#", ""))
            }).onError { code, msg ->
                var codeMsg = if (msg != null) {
                    "$msg $code"
                } else {
                    "${getString(R.string.get_data_fail)} $msg $code"
                }
                requireContext().showToast(codeMsg)
            }.onSuccess { it: TopicDetailData ->
                isNewData = true

                topicId = it.topicDetail.topicId
                topicName = it.topicDetail.topicName
                // isNewData is already true here, so loadData(false) still restarts at page 1 and
                // replaces the list.
                loadData(false)

                showTopicDetail(it)
            }.collect {
                loadDataState(it)
            }
        }
    }

    private fun loadTopicDetail(
        topicId: String?,
        topicName: String?,
        isRefresh: Boolean
    ) {
        // With neither an id nor a name there is nothing to look up.
        if (topicId == null && topicName == null) {
            return
        }

        lifecycleScope.launch {
            netRequest({
                circleTopicDetail(topicId!!, topicName!!)
            }).onError { code, _ ->
                var codeMsg = "${getString(R.string.get_data_fail)} $code"
                requireContext().showToast(codeMsg)
            }.onSuccess { it: TopicDetailData ->
                this@TopicPostFragment.topicId = it.topicDetail.topicId
                this@TopicPostFragment.topicName = it.topicDetail.topicName

                showTopicDetail(it)
                loadData(isRefresh)
            }.collect {
                loadDataState(it)
            }
        }
    }

    fun showTopicDetail(topicDetailData: TopicDetailData) {
        val topicDetail = topicDetailData.topicDetail
        rootView?.also {
            it.findViewById<TextView>(R.id.topic_post_topic_name).text = topicDetail.topicName
            var postNum = topicDetail.postNum.toString()
            // Counts above 1000 are shown in thousands with one decimal, so 1234 becomes "1.2K";
            // exactly 1000 stays "1000".
            if (topicDetail.postNum > 1000) {
                postNum = String.format("%.1f", topicDetail.postNum / 1000f)
                postNum = "${postNum}K"
            }
            var starNum = topicDetail.starNum.toString()
            if (topicDetail.starNum > 1000) {
                starNum = String.format("%.1f", topicDetail.starNum / 1000f)
                starNum = "${starNum}K"
            }
            val parameter =
                "$postNum ${getString(R.string.dynamic)}   $starNum  ${getString(R.string.browsing)}"
            it.findViewById<TextView>(R.id.topic_post_parameter).text = parameter
        } ?: run {
            Log.e("TopicPostFragment", "showTopicDetail: rootView is null")
        }
    }

    override fun loadData(isRefresh: Boolean) {
        // Without a topic id no page can be requested.
        if (topicId == null) {
            return
        }
        loadDataJob?.cancel()
        if (isRefresh || isNewData) dataPage = 1
        loadDataJob = lifecycleScope.launch {
            netRequest({
                // Requests the current page; the counter advances once the page arrives, so the
                // first call asks for page 1 and each later call asks for the next page.
                circleTopics(dataPage, topicId!!)
            }).onError { code, msg ->
                var codeMsg = if (code == -1) msg.toString() else "$msg $code"
                codeMsg = getString(R.string.video_data_empty) + codeMsg
                requireContext().showToast(codeMsg)
            }.onSuccess { it: PostFollowData ->
                dataPage++
                val emptyLayout = rootView!!.findViewById<View>(R.id.post_base_layout_empty)
                // An empty page shows the empty layout before any adapter is attached, for a newly
                // picked topic or on refresh; otherwise, an empty later page leaves the posts visible.
                if (it.postList.list.isNullOrEmpty()) {
                    if (recyclerView?.adapter == null || isNewData || isRefresh) {
                        emptyLayout.visibility = View.VISIBLE
                        (recyclerView?.adapter as? TopicPostAdapter)?.setNewData(emptyList<PostData>())
                    }
                } else {
                    emptyLayout.visibility = View.GONE
                    showData(isRefresh, it.postList.list!!, it.postList.total)
                }
                // Cleared only on success, so after a failed request for a new topic the next
                // attempt still replaces the list.
                isNewData = false
            }.collect {
                loadDataState(it)
            }
        }
    }

    fun showData(isRefresh: Boolean, data: List<PostData>, total: Int) {
        val view = rootView!!.findViewById<RecyclerView>(R.id.post_base_rv)
        val adapter = view.adapter
        if (adapter == null) {
            initRecyclerView(data, total)
        } else {
            adapter as TopicPostAdapter
            // A new topic takes priority over isRefresh: the list is replaced and scrolled back to
            // the top.
            if (isNewData) {
                view.smoothScrollToPosition(0)
                adapter.setNewData(data)
            } else if (isRefresh) {
                adapter.refreshData(data.toMutableList())
            } else {
                adapter.loadData(data.toMutableList())
            }
        }
    }

    private fun initRecyclerView(data: List<PostData>, total: Int) {
        val adapter = TopicPostAdapter(
            postViewModel,
            "specific_topic", MyPostItemClickListener()
        )
        // The total from the first response is handed to the new adapter along with its first
        // page.
        adapter.setData(data, total)
        recyclerView?.adapter = adapter

        val toTopIv = rootView!!.findViewById<ImageView>(R.id.post_base_to_top_iv)
        // Show the back-to-top button while scrolling up, hide it at the top or when scrolling down
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // An upward scroll of 5 pixels or less is ignored.
                if (dy < -5) {
                    toTopIv.visibility = View.VISIBLE
                    val lastItem =
                        (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    if (lastItem == 0) {
                        toTopIv.visibility = View.GONE
                    }
                } else if (dy > 0) {
                    toTopIv.visibility = View.GONE
                }
            }
        })

        // Reaching the end loads the next page with isRefresh false, which appends unless a new
        // topic is pending.
        adapter.loadNextPageListener = {
            loadData(false)
        }
    }

    private fun click(view: View) {
        when (view.id) {
            R.id.topic_post_back -> {
                popFragment()
            }

            R.id.topic_post_search_bg, R.id.topic_post_search_tv -> {
                requireActivity().showFragment(
                    R.id.post_fragment_content,
                    TopicSearchFragment(), false
                )
            }

            R.id.topic_post_discussion -> {
                // JSONObject.quote escapes the topic name into a JSON string; a null name is sent
                // as the text "null".
                val config =
                    """{"moudle":"post","data":{"action":"discuss_post","data":{"topic_name":${JSONObject.quote(topicName.toString())}}}}"""
                unitySendMessage(config)
            }
        }
    }

    /**
     * The discussion button is hidden while the full-screen image is up, and a tap on the image
     * hides it and brings the button back.
     */
    override fun showFullScreenImage(postData: PostData, imageIndex: Int) {
        val button = requireView().findViewById<Button>(R.id.topic_post_discussion)
        button.visibility = View.GONE

        val img = requireView().findViewById<ImageView>(R.id.topic_post_full_screen_image)
        img.visibility = View.VISIBLE
        img.setOnClickListener {
            img.visibility = View.GONE
            button.visibility = View.VISIBLE
        }

        var url = postData.albumArr[imageIndex].albumUrl
        if (!url.contains("https://")) {
            url = (albumUrl + url)
        }
        glideShow(img, url)
    }
}
