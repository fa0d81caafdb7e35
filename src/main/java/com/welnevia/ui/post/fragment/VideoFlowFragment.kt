/*
 * Shows a vertically paged, snapping video feed of posts, optionally seeded with one post passed
 * as JSON under first_item. onCreateView wires the buttons and seeds the list, onViewCreated
 * starts the first request, and later pages load when the adapter calls loadNextPager. Playback
 * pauses and resumes through notifyVideoPlayerStatus from onPause, onResume, onHiddenChanged and
 * setHide, which the hide property drives. Comments open in a child CommentFragment behind a mask,
 * and the more button opens a delete-and-report sheet for the post in view. The view model's
 * removePost closes the feed when it names the current post.
 */
package com.welnevia.ui.post.fragment

import com.selteto.common.ui.showToast
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.lorritix.videoflow.R
import com.welnevia.ui.post.adapter.VideoFlowAdapter
import com.welnevia.ui.post.model.PostData
import com.welnevia.ui.post.net.videoList
import com.welnevia.ui.post.sendDataToOtherModule
import com.welnevia.ui.post.showToast
import com.welnevia.ui.post.unitySendMessage
import com.welnevia.widget.CircularProgressView
import com.google.gson.Gson
import com.selteto.common.helper.DisplayNotchHelper
import com.selteto.common.net.RequestResult
import com.selteto.common.net.netRequest
import com.selteto.common.net.onError
import com.selteto.common.net.onSuccess
import com.selteto.common.ui.popFragment
import com.selteto.common.ui.removeFragment
import com.selteto.common.ui.replaceFragment
import com.selteto.common.ui.showFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private const val TAG = "VideoFlowFragment"

class VideoFlowFragment : BaseFragment() {
    private var rootView: View? = null
    /**
     * Created by the first initRecyclerView call that finds the list without an adapter; until
     * then it is null, so every use goes through a null-safe call.
     */
    private var adapter: VideoFlowAdapter? = null
    private var commentFragment: CommentFragment? = null
    /**
     * The post passed in at creation; currentPostData falls back to it when no list position
     * resolves, and updateCommentCount hands it to the view model.
     */
    private var firstPostData: PostData? = null
    /**
     * Latest feed request; loadNextPager starts another only after this one has finished, and
     * onDestroyView cancels it.
     */
    private var loadRecommendJob: Job? = null
    /**
     * Attached in initRecyclerView; currentPostData asks it which page is snapped on screen.
     */
    private var snapHelper: PagerSnapHelper? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_video_flow, container, false)
        val videoCamera = view.findViewById<ImageView>(R.id.video_camera)
        val videoMask = view.findViewById<View>(R.id.video_flow_mask)
        val videoBack = view.findViewById<View>(R.id.video_back)
        val videoMore = view.findViewById<View>(R.id.video_more)
        videoCamera.setOnClickListener(this::onClick)
        videoMask.setOnClickListener(this::onClick)
        videoBack.setOnClickListener(this::onClick)
        videoMore.setOnClickListener(this::onClick)

        rootView = view

        val firstItem = arguments?.getString("first_item")
        // Removing the argument after reading means a recreated view does not seed the list with
        // the same first post again.
        arguments?.remove("first_item")
        if (firstItem != null) {
            val firstPost = Gson().fromJson(firstItem, PostData::class.java)
            firstPostData = firstPost
            initRecyclerView(arrayListOf(firstPost))
        }

        // Hidden state from the shared post view model drives setHide for as long as this view
        // lives.
        postViewModel.getHidePostViewModel().observe(viewLifecycleOwner) {
            setHide(it)
        }

        DisplayNotchHelper.getNotch(requireActivity())?.let {
            view.setPadding(
                view.paddingLeft,
                it.top,
                view.paddingRight,
                view.paddingBottom
            )
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only this first load shows the progress view; loadNextPager calls pass false.
        loadData(true, view)
        postViewModel.removePost.observe(viewLifecycleOwner) {
            // A blank id is ignored; the feed closes only when the removed post is the one
            // currently shown.
            if (it.isNotBlank()) {
                val currentPost = currentPostData()
                if (currentPost?.postId == it) {
                    closeVideoFlow()
                }
            }
        }
    }

    /**
     * Releases the players and cancels any running request so its result is not applied after the
     * view is gone; the snap helper goes with the old RecyclerView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adapter?.release()
        loadRecommendJob?.cancel()
        snapHelper = null
    }

    fun setHide(isHide: Boolean) {
        // Returns early when the fragment is not attached, since the hide setter and the view
        // model can call this at any time.
        if (!isAdded) return
        adapter?.notifyVideoPlayerStatus(isHide)
        adapter?.isHide(isHide)
        rootView?.findViewById<View>(R.id.video_content)?.visibility = if (isHide) View.GONE else View.VISIBLE
    }

    /**
     * Hidden state as VideoFlowManager sets it on hide and show; setting it runs setHide.
     */
    var hide: Boolean = false
        /**
         * JvmName gives this setter the JVM name hideAndSet, because the default name
         * setHide(Boolean) would clash with the method above.
         */
        @JvmName("hideAndSet") set(value) {
            field = value
            setHide(value)
        }

    /**
     * 释放播放器
     */
    fun release() {
        adapter?.release()
    }

    /**
     * 将关注状态同步到原生视频流
     */
    fun syncFollowToNative(userId: String, isFollow: Boolean) {
        adapter?.syncFollowToNative(userId, isFollow)
    }

    private fun loadData(isFirstLoad: Boolean, view: View) {
        val videoProgress = view.findViewById<CircularProgressView>(R.id.video_progress)
        // The job is stored so loadNextPager can check whether a request is still running.
        loadRecommendJob = lifecycleScope.launch {
            netRequest {
                videoList()
            }.onError { code, msg ->
                val message = if (code == -1) msg.toString() else "$msg $code"
                showToast(requireActivity(), message)
            }.onSuccess {
                val videoList = it.data?.list
                // A missing or empty list changes nothing; otherwise the first call builds the
                // list and later calls append to it.
                if (!videoList.isNullOrEmpty()){
                    initRecyclerView(videoList)
                }
            }.collect {
                if (isFirstLoad) {
                    when (it) {
                        is RequestResult.Error -> {
                            videoProgress.visibility = View.GONE
                        }

                        RequestResult.LOADING -> {
                            videoProgress.visibility = View.VISIBLE
                        }

                        is RequestResult.Success -> {
                            videoProgress.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        adapter?.notifyVideoPlayerStatus(hidden)
    }

    private fun onClick(view: View) {
        when (view.id) {
            R.id.video_camera -> {
                // 通知 Unity 发帖
                val json = """{"moudle":"post","data":{"action":"send_post"}}"""
                unitySendMessage(json)
            }

            R.id.video_flow_mask -> {
                // Undoes clickComment: hides the mask and comment container and removes the child
                // CommentFragment if one is shown.
                rootView?.findViewById<View>(R.id.video_flow_mask)?.visibility = View.GONE
                rootView?.findViewById<View>(R.id.video_comment_content)?.visibility = View.GONE
                if (commentFragment != null) {
                    childFragmentManager.beginTransaction().remove(commentFragment!!).commit()
                    commentFragment = null
                }
            }

            R.id.video_back -> {
                closeVideoFlow()
            }

            R.id.video_more -> {
                // Does nothing when no current post can be resolved.
                val currentPostData = currentPostData() ?: return
                val deleteAndReportFragment = DeleteAndReportFragment.createVideo(
                    currentPostData.master.userId,
                    currentPostData.postId,
                    ""
                )
                requireActivity().showFragment(R.id.post_delete_report_content, deleteAndReportFragment, false, false)
            }
        }
    }

    private fun currentPostData(): PostData? {
        val recyclerView = rootView?.findViewById<RecyclerView>(R.id.video_rv) ?: return firstPostData
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return firstPostData
        // Prefers the snapped page, falls back to the first visible position when nothing is
        // snapped, and to firstPostData when the adapter returns null.
        val snapView = snapHelper?.findSnapView(layoutManager)
        val position = snapView?.let(layoutManager::getPosition)
            ?: layoutManager.findFirstVisibleItemPosition()
        return adapter?.getItem(position) ?: firstPostData
    }

    private fun closeVideoFlow() {
        if (!isAdded) return
        popFragment()
        // A feed created with from set to "chat" also sends a Create message to the Chat module on
        // close.
        if (arguments?.getString("from") == "chat") {
            sendDataToOtherModule("Chat", "Create")
        }
    }

    fun updateCommentCount() {
        adapter?.updateCommentCount()
        firstPostData?.let { postViewModel.setInteractionPostData(it) }
    }

    fun clickComment(postData: PostData) {
        rootView?.findViewById<View>(R.id.video_flow_mask)?.visibility = View.VISIBLE
        rootView?.findViewById<View>(R.id.video_comment_content)?.visibility = View.VISIBLE
        val bundle = Bundle().apply {
            putString("postId", postData.postId)
            putInt("postType", postData.type)
            putString("authorId", postData.master.userId)
        }
        // Each call adds a new CommentFragment; the reference is kept so a mask click can remove
        // it.
        commentFragment = CommentFragment().apply { arguments = bundle }
        childFragmentManager.beginTransaction().apply {
            add(R.id.video_comment_content, commentFragment!!)
        }.commit()
    }

    fun clickTag(tag: String) {
        // Strips every '#', so "#travel" opens the topic "travel". It then swaps in the topic list
        // and removes this fragment.
        val topicPostFragment = createTopicPostFragment(tag.replace("#", ""))
        replaceFragment(R.id.post_fragment_content, topicPostFragment, false)
        removeFragment(this)
    }

    fun initRecyclerView(videoList: List<PostData>) {
        val view = rootView ?: return
        val videoRv = view.findViewById<RecyclerView>(R.id.video_rv)
        // Only the first call builds the adapter, layout manager and snap helper; later calls
        // append through insertData.
        if (videoRv?.adapter == null) {
            adapter = VideoFlowAdapter(postViewModel).apply {
                setDataList(videoList)
                clickComment = this@VideoFlowFragment::clickComment
                clickTag = this@VideoFlowFragment::clickTag
                // Called by the adapter for more posts; a new load starts only after the previous
                // job is done, and never while no job exists.
                loadNextPager = {
                    val loadingJob = loadRecommendJob
                    if (loadingJob != null) {
                        Log.e("VideoFlowFragment", "initRecyclerView: ${loadingJob.isActive}")
                        if (!loadingJob.isActive) {
                            loadData(false, requireView())
                        }
                    }
                }
            }
            val layoutManager = LinearLayoutManager(requireContext())
            layoutManager.orientation = RecyclerView.VERTICAL
            videoRv?.adapter = adapter
            videoRv?.layoutManager = layoutManager
            // PagerSnapHelper makes each fling settle on a single item, giving page-by-page
            // scrolling.
            snapHelper = PagerSnapHelper().apply {
                attachToRecyclerView(videoRv)
            }
        } else {
            adapter?.insertData(videoList)
        }
    }

    companion object {
        /**
         * Serializes the post with Gson so it fits in the arguments bundle; onCreateView reads it
         * back from first_item.
         */
        fun create(postData: PostData, from: String = ""): Fragment {
            val bundle = Bundle()
            val value = Gson().toJson(postData)
            bundle.putString("first_item", value)
            bundle.putString("from", from)
            return VideoFlowFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback while the fragment is paused; onResume restarts it.
        adapter?.notifyVideoPlayerStatus(true)
    }

    override fun onResume() {
        super.onResume()
        adapter?.notifyVideoPlayerStatus(false)
    }
}
