/*
 * A base fragment for post feed screens. It inflates a shared layout, wires pull-to-refresh to the
 * subclass's loadData, and observes postViewModel so the RecyclerView's PostAdapter can update or
 * remove single posts in place. Item callbacks open detail, image, share, tag and report screens
 * in the layout's containers. Subclasses report request progress through loadDataState, which
 * switches a pulsing skeleton overlay, the progress bar and the refresh spinner. rootView and
 * baseView are assigned in onCreateView, so every helper that reads them must run after it.
 */
package com.welnevia.ui.post.fragment

import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorritix.videoflow.R
import com.welnevia.config.configPostShareAwardCount
import com.welnevia.ui.SharedFragment
import com.welnevia.ui.post.adapter.PostAdapter
import com.welnevia.ui.post.adapter.PostItemClickListener
import com.welnevia.ui.post.adapter.TopicAdapter
import com.welnevia.ui.post.adapter.VideoAdapter
import com.welnevia.ui.post.model.PostData
import com.welnevia.ui.post.sendEvent
import com.welnevia.utils.getThemeDrawable
import com.google.gson.Gson
import com.selteto.common.helper.DeviceHelper
import com.selteto.common.model.BaseData
import com.selteto.common.net.RequestResult
import com.selteto.common.ui.replaceFragment
import com.selteto.common.ui.showFragment

private const val TAG = "BasePostFragment"

abstract class BasePostFragment : BaseFragment() {
    /**
     * Assigned in onCreateView. Reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var rootView: View
    /**
     * The post_base container that showAwardPop adds its pop-up view to.
     */
    private lateinit var baseView: ViewGroup
    /**
     * A category label sent with share events and passed to the report screen. It stays empty
     * until setClassify is called.
     */
    private var classify = ""
    /**
     * Holds the alpha animators that are running. A non-empty list means the skeleton pulse is
     * active, and both start and stop use this to decide whether to act.
     */
    private val skeletonAnimators = mutableListOf<ObjectAnimator>()

    /**
     * An inner class, so each adapter callback can forward to this fragment's own methods and read
     * its classify.
     */
    inner class MyPostItemClickListener : PostItemClickListener {
        override fun onSameSceneClick(postData: PostData) =
            this@BasePostFragment.sameSceneClick(postData)

        override fun onItemClick(postData: PostData) {
            showPostDetailFragment(postData)
        }

        override fun onImageClick(postData: PostData, imageIndex: Int) {
            itemImageClickListener(postData, imageIndex)
        }

        // The overlay opens first, and then a "shared" event is sent with the current classify.
        override fun onShare(postData: PostData) {
            openSharedFragment(postData)
            sendEvent("shared", postData, classify = classify)
        }

        override fun onTagClick(tag: String) {
            clickTag(tag)
        }

        override fun onDeleteAndReport(postData: PostData) = openDeleteAndReportFragment(postData)

    }

    /**
     * Called with true from the swipe-refresh listener. Subclasses decide what false means and
     * when to call it.
     */
    abstract fun loadData(isRefresh: Boolean)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Subclasses may override loadLayout, but the view they return must still contain both
        // click targets, because their listeners are set without null checks.
        val view = loadLayout(inflater, container, savedInstanceState)
        view.findViewById<ImageView>(R.id.post_base_to_top_iv).setOnClickListener(this::onClick)
        view.findViewById<TextView>(R.id.post_click_to_view).setOnClickListener(this::onClick)

        // Assigned before initRefresh and showSkeleton run, since both read rootView.
        rootView = view
        baseView = view.findViewById(R.id.post_base)
        initRefresh(view)
        // The skeleton shows at creation unless a subclass reports a usable cache. The default is
        // false, so the skeleton always shows.
        if (!hasValidCacheForInitialRender()) {
            showSkeleton(true)
        }
        // The observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
        // Updates only apply when the adapter is a PostAdapter; other adapters ignore them.
        postViewModel.interactionPostData.observe(viewLifecycleOwner) {
            if (it != null) {
                val rv = rootView.findViewById<RecyclerView>(R.id.post_base_rv)
                val adapter = rv?.adapter
                if (adapter is PostAdapter) {
                    adapter.updatePostData(it)
                }
            }
        }
        postViewModel.removePost.observe(viewLifecycleOwner) {
            if (it != null) {
                val rv = rootView.findViewById<RecyclerView>(R.id.post_base_rv)
                val adapter = rv?.adapter
                if (adapter is PostAdapter) {
                    adapter.removeItem(it)
                    // When the last post is removed, the empty-state layout is shown. It is never
                    // hidden again here.
                    if (adapter.postDataSize == 0) {
                        requireView().findViewById<View>(R.id.post_base_layout_empty).visibility = View.VISIBLE
                    }
                }
            }

        }
        return view
    }

    override fun onPause() {
        super.onPause()
        // Calls notifyVideoPlayerStatus(true) on a VideoAdapter or TopicAdapter. Any other adapter
        // is left untouched.
        val rv = rootView.findViewById<RecyclerView>(R.id.post_base_rv)
        val adapter = rv?.adapter
        if (adapter is VideoAdapter<*>) {
            adapter.notifyVideoPlayerStatus(true)
        } else if (adapter is TopicAdapter) {
            adapter.notifyVideoPlayerStatus(true)
        }
    }

    override fun onDestroyView() {
        // The animators repeat forever until cancelled, so they are stopped before the view is
        // torn down.
        showSkeleton(false)
        super.onDestroyView()
    }

    fun setClassify(classify: String) {
        this.classify = classify
    }

    private fun initRefresh(view: View) {
        view.findViewById<SwipeRefreshLayout>(R.id.post_base_refresh).setOnRefreshListener {
            loadData(true)
        }
    }

    /**
     * The default layout. Overrides must supply the same view ids that the lookups in this class
     * use.
     */
    open fun loadLayout(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_post_base, container, false)
    }

    protected fun showProgressBar(isShow: Boolean) {
        val visible = if (isShow) View.VISIBLE else View.GONE
        // Uses a safe call, so layouts without a progress view are tolerated.
        rootView.findViewById<View>(R.id.post_base_progress)?.visibility = visible
    }

    /**
     * The click handler shared by the back-to-top button and the "click to view" text.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.post_base_to_top_iv -> {
                val rv = rootView.findViewById<RecyclerView>(R.id.post_base_rv) ?: return
                val lm = rv.layoutManager
                // A staggered grid reports one first-visible position per span, and the smallest
                // one is used. For example, spans at [12, 11] give 11. If there are no spans, the
                // value falls back to 0.
                val firstVisible = when (lm) {
                    is StaggeredGridLayoutManager -> lm.findFirstVisibleItemPositions(null).minOrNull()
                        ?: 0
                    is LinearLayoutManager -> lm.findFirstVisibleItemPosition()
                    else -> 0
                }
                // Beyond ten items the list jumps straight to the top and hides the button. Nearer
                // the top it scrolls smoothly and leaves the button visible.
                if (firstVisible > 10) {
                    rv.scrollToPosition(0)
                    view.visibility = View.GONE
                } else {
                    rv.smoothScrollToPosition(0)
                }
            }
            R.id.post_click_to_view -> {
                postViewModel.setPostPage(0)
            }
        }
    }

    /**
     * LOADING is compared by equality, while Error and Success are matched by type. Error and
     * Success are handled the same way, and any other result is ignored.
     */
    fun loadDataState(result: RequestResult<out BaseData>) {
        if (result == RequestResult.LOADING) {
            // On LOADING, the skeleton appears only for a first load without a user-started
            // refresh.
            if (needShowSkeleton()) {
                showSkeleton(true)
            }
        } else if (result is RequestResult.Error) {
            showSkeleton(false)
            showProgressBar(false)
            val refreshView = rootView.findViewById<SwipeRefreshLayout>(R.id.post_base_refresh)
            refreshView?.let {
                it.isRefreshing = false
            }
        } else if (result is RequestResult.Success) {
            showSkeleton(false)
            showProgressBar(false)
            val refreshView = rootView.findViewById<SwipeRefreshLayout>(R.id.post_base_refresh)
            refreshView?.let {
                it.isRefreshing = false
            }
        }
    }

    fun sameSceneClick(postData: PostData) {
        // Delegates to the overload that takes a context. requireContext throws if the fragment is
        // detached.
        sameSceneClick(requireContext(), postData)
    }

    fun showPostDetailFragment(postData: PostData) {
        // Type 2 posts go to the video flow, built directly from the post. Every other type is
        // first stored as postViewModel's detail post, and then the detail fragment is shown.
        if (postData.type == 2) {
            val fragment = VideoFlowFragment.create(postData)
            requireActivity().showFragment(R.id.video_flow_content, fragment, awaitShow = false)
        } else {
            postViewModel.setDetailPost(postData)
            val fragment = PostDetailFragment()
            requireActivity().showFragment(R.id.post_detail_content, fragment, awaitShow = false)
        }

    }

    fun openSharedFragment(postData: PostData) {
        // The post reaches SharedFragment as a Gson JSON string, not as an object.
        val json = Gson().toJson(postData)
        val fragment = SharedFragment.create(json)
        requireActivity().showFragment(R.id.post_base_overlay_content, fragment, needPush = false)
    }

    fun openDeleteAndReportFragment(postData: PostData) {
        // Passes "post" as the kind, along with the author's userId, the postId and the current
        // classify.
        val fragment = DeleteAndReportFragment.create("post", postData.master.userId, postData.postId, classify)
        requireActivity().showFragment(R.id.post_base_overlay_content, fragment, needPush = false)
    }

    fun itemImageClickListener(postData: PostData, imageIndex: Int) {
        // Type 1 shows images full screen and type 2 opens the video flow. Any other type does
        // nothing.
        if (postData.type == 1) {
            showFullScreenImage(postData, imageIndex)
        } else if (postData.type == 2) {
            val fragment = VideoFlowFragment.create(postData)
            replaceFragment(R.id.video_flow_content, fragment, false)
        }
    }

    open fun clickTag(tag: String) {
        // Removes every '#', so "#travel#" becomes "travel". topic_id is sent empty, which leaves
        // only the name to identify the topic.
        val name = tag.replace("#", "")
        val fragment = TopicPostFragment()
        val bundle = Bundle()
        bundle.putString("topic_id", "")
        bundle.putString("topic_name", name)
        fragment.arguments = bundle
        replaceFragment(R.id.post_fragment_content, fragment, false)
    }

    open fun showFullScreenImage(postData: PostData, imageIndex: Int) {
        // Image URLs are passed in album order. imageIndex is forwarded unchecked as the starting
        // image.
        val array = postData.albumArr.map { it.albumUrl }
        val fragment = FullScreenImageFragment.create(array.toTypedArray(), imageIndex)
        requireActivity().showFragment(R.id.post_base_full_image, fragment, awaitShow = false)
    }

    protected fun showAwardPop() {
        // Runs only while the award count is positive. The work is posted to rootView's message
        // queue, so it executes later on the UI thread.
        if (configPostShareAwardCount > 0) {
            rootView.post {
                val view = LayoutInflater.from(requireContext()).inflate(R.layout.layout_share_award_pop, null)
                val tv = view.findViewById<TextView>(R.id.share_award_pop_txt)
                val w = DeviceHelper.getDisplaySize().x
                val str = String.format(getString(R.string.share_award_txt1), configPostShareAwardCount)
                val ss = SpannableString(str)
                val drawable = requireContext().getThemeDrawable(R.drawable.post_diamond)
                // The icon is 1.5 times the text size. For example, 28px text gives a 42px square.
                val size = (tv.textSize * 1.5).toInt()
                if (drawable != null) {
                    drawable.setBounds(0, 0, size, size)
                    val imgSpan = ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM)
                    // The image span covers the final character of the formatted text, so that
                    // character is drawn as the diamond.
                    ss.setSpan(imgSpan, ss.length - 1, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                tv.text = ss
                val str2 = getString(R.string.share_award_txt2)
                tv.append("\n$str2")
                // Tapping the pop-up removes it from its parent.
                view.findViewById<FrameLayout>(R.id.share_award_pop).setOnClickListener {
                    (view.parent as ViewGroup).removeView(view)
                }
                baseView.addView(view)
                // The count is reset after showing, so the pop-up appears once until the count is
                // raised again.
                configPostShareAwardCount = 0
            }
        }
    }

    /**
     * Subclasses override this to skip the initial skeleton when cached data can render
     * immediately.
     */
    open fun hasValidCacheForInitialRender(): Boolean = false

    private fun needShowSkeleton(): Boolean {
        val refreshView = rootView.findViewById<SwipeRefreshLayout>(R.id.post_base_refresh)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.post_base_rv)
        // True only when no adapter is attached yet and no pull-refresh is running. A refresh of
        // an existing list therefore shows no skeleton.
        return recyclerView?.adapter == null && !(refreshView?.isRefreshing ?: false)
    }

    private fun showSkeleton(show: Boolean) {
        // If the layout has no skeleton overlay, this method does nothing.
        val skeletonLayer = rootView.findViewById<View>(R.id.post_base_skeleton_overlay) ?: return
        if (show) {
            skeletonLayer.visibility = View.VISIBLE
            startSkeletonAnimation(skeletonLayer)
        } else {
            stopSkeletonAnimation()
            skeletonLayer.visibility = View.GONE
        }
    }

    private fun startSkeletonAnimation(skeletonLayer: View) {
        // This guard stops a second set of animators from starting when the skeleton is shown
        // twice, for example at creation and again on LOADING.
        if (skeletonAnimators.isNotEmpty()) {
            return
        }
        val targets = mutableListOf<View>()
        collectSkeletonTargets(skeletonLayer, targets)
        // If no view is tagged, the whole overlay pulses instead.
        if (targets.isEmpty()) {
            targets.add(skeletonLayer)
        }
        targets.forEachIndexed { index, target ->
            target.alpha = 1f
            // Alpha moves between 0.45 and 1, and REVERSE makes each cycle fade back rather than
            // jump.
            val animator = ObjectAnimator.ofFloat(target, View.ALPHA, 0.45f, 1f).apply {
                duration = 920L
                // The delays stagger in groups of four: 0, 100, 200 and 300 ms. Index 5, for
                // example, waits 100 ms.
                startDelay = (index % 4) * 100L
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.REVERSE
                interpolator = DecelerateInterpolator()
            }
            animator.start()
            skeletonAnimators.add(animator)
        }
    }

    private fun stopSkeletonAnimation() {
        if (skeletonAnimators.isEmpty()) {
            return
        }
        skeletonAnimators.forEach { animator ->
            animator.cancel()
        }
        // Clearing the list lets the next start create fresh animators.
        skeletonAnimators.clear()
    }

    private fun collectSkeletonTargets(view: View, out: MutableList<View>) {
        // Walks depth-first, checking each parent before its children. The tag must equal the
        // string "skeleton_pulse".
        if (view.tag == "skeleton_pulse") {
            out.add(view)
        }
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                collectSkeletonTargets(view.getChildAt(index), out)
            }
        }
    }
}
