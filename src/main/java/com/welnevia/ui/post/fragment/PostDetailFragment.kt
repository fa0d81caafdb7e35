/*
 * Shows one post in detail: the author header, images, like, follow, share and location, and under
 * them a paged comment list in two sort orders with a text input that rises with the keyboard. The
 * post comes from the shared postViewModel in onCreateView, which also assigns sortSwitch and
 * registers observers that close the page, sync follow state or drop a comment when another screen
 * changes them. onViewCreated then starts the first comment load, so it relies on both having been
 * assigned. Comments are cached per order in the fragment-scoped PostDetailViewModel, keyed by the
 * switch's boolean, together with the page index for each order. A switch toggle redraws from that
 * cache when it has rows and loads otherwise.
 */
package com.welnevia.ui.post.fragment

import com.selteto.common.ui.showToast
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.lorritix.videoflow.R
import com.welnevia.ui.SharedFragment
import com.welnevia.ui.post.ExpandTextView
import com.welnevia.ui.post.KeyboardPopup
import com.welnevia.ui.post.getAddressFromLocation
import com.welnevia.ui.post.hasCompleteSharePayload
import com.welnevia.ui.post.safeMasterUserId
import com.welnevia.ui.post.safePostId
import com.welnevia.ui.post.sendDataToOtherModule
import com.welnevia.ui.post.sendEvent
import com.welnevia.ui.post.sendLike
import com.welnevia.ui.post.showToast
import com.welnevia.ui.post.toVisualTime
import com.welnevia.ui.post.unitySendMessage
import com.welnevia.ui.post.adapter.CommentAdapter
import com.welnevia.ui.post.adapter.ImagePagerAdapter
import com.welnevia.ui.post.fragment.viewmodel.PostDetailViewModel
import com.welnevia.ui.post.fragment.viewmodel.PostViewModel
import com.welnevia.ui.post.model.BaseComment
import com.welnevia.ui.post.model.Comment
import com.welnevia.ui.post.model.PostData
import com.welnevia.ui.post.net.postListByPostIds
import com.google.gson.Gson
import com.selteto.common.helper.DisplayNotchHelper
import com.selteto.common.net.netRequest
import com.welnevia.ui.post.fragment.fetchFullPostAndShare as fetchFullPostAndShareTask
import com.welnevia.ui.post.fragment.loadComment as loadCommentTask
import com.selteto.common.net.onError
import com.selteto.common.net.onSuccess
import com.selteto.common.ui.popFragment
import com.selteto.common.ui.removeFragment
import com.selteto.common.ui.replaceFragment
import com.selteto.common.ui.setOnClickListener
import com.selteto.common.ui.showFragment

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import me.relex.circleindicator.CircleIndicator3

class PostDetailFragment : BaseFragment() {

    /**
     * The post on screen, read from postViewModel in onCreateView. While it is null, showPost and
     * most click branches do nothing.
     */
    var postData: PostData? = null
    /**
     * The scroll listener compares this comment list's size with its total to decide whether
     * another page exists. While it is null, scrolling to the end never requests more.
     */
    var baseComment: BaseComment? = null
    /**
     * When set, sendComment sends the text as a reply to this comment instead of a comment on the
     * post. It is set by a reply tap and cleared once that reply's request has finished.
     */
    var replyComment: Comment? = null
    var rootView: View? = null
    /**
     * Passed as the total when commentSortChanged builds an adapter from cached rows.
     */
    var totalComment: Int = 0
    var commentAdapter: CommentAdapter? = null

    /**
     * Scoped to this fragment, so the per-order comment lists and page indices last only as long
     * as this page.
     */
    private val mineViewModel: PostDetailViewModel by lazy {
        ViewModelProvider(this)[PostDetailViewModel::class.java]
    }

    private var sortSwitch: SwitchCompat? = null
    private var keyboardPopup: KeyboardPopup? = null
    /**
     * Time of the last over-length toast, used to show it at most once every 2000 ms.
     */
    private var lastToastTime: Long = 0L
    /**
     * The comment load in progress. Each new load cancels it, so no more than one runs at a time.
     */
    private var loadCommentJob: Job? = null
    /**
     * The order the latest load was started with. showComment files rows under it, even if the
     * switch has since changed.
     */
    private var loadCommentSort: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_detail, container, false)
        rootView = view
        // A tap on the root itself goes to onClick, whose post_detail_root branch hides the
        // keyboard.
        view.setOnClickListener(::onClick)
        setOnClickListener(view, ::onClick, R.id.post_detail_back)
        setOnClickListener(view, ::onClick, R.id.post_detail_more)
        setOnClickListener(view, ::onClick, R.id.post_detail_follow)
        setOnClickListener(view, ::onClick, R.id.post_detail_avatar)
        setOnClickListener(view, ::onClick, R.id.post_detail_image_pager)
        setOnClickListener(view, ::onClick, R.id.post_detail_like_iv)
        setOnClickListener(view, ::onClick, R.id.post_detail_shared_iv)
        setOnClickListener(view, ::onClick, R.id.post_detail_comment_iv)
        setOnClickListener(view, ::onClick, R.id.post_detail_comment_tv)
        setOnClickListener(view, ::onClick, R.id.post_detail_same_scene)
        setOnClickListener(view, ::onClick, R.id.post_detail_input_layout)
        setOnClickListener(view, ::onClick, R.id.post_detail_input_send_iv)
        // Must be assigned here: onViewCreated and the sort getter read it with !!, and both run
        // after this method.
        sortSwitch = view.findViewById(R.id.post_detail_switch)
        sortSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            commentSortChanged(isChecked)
        }
        // Read before initInput and showPost, which render from it.
        postData = postViewModel.getDetailPost()
        initInput(view)
        // Runs after inflation so every view in the tree gets the dismiss listener.
        installKeyboardDismissOnTouch(view)
        showPost(view)
        listenerRemoveComment()
        val activity = requireActivity()
        val notch = DisplayNotchHelper.getNotch(activity)
        // Only the top padding is replaced by the notch inset. When getNotch returns null, the
        // padding is left as inflated.
        notch?.apply {
            view.setPadding(
                view.paddingLeft,
                top,
                view.paddingRight,
                view.paddingBottom
            )
        }
        val removePostLiveData = postViewModel.removePost
        removePostLiveData.observe(viewLifecycleOwner) {
            // Another screen removed a post. This page closes only when that post is the one
            // shown.
            it?.let { postId ->
                if (postData != null && postId == postData?.postId) {
                    removeFragment(this)
                }
            }
        }
        val syncFollowToNativeLiveData =
            postViewModel.getSyncFollowToNativeLiveData()
        syncFollowToNativeLiveData.observe(viewLifecycleOwner) {
            it?.let { syncData ->
                syncFollowToNative(syncData.userId, syncData.isFollow)
            }
        }
        // When opened from chat, the post is fetched again by its id and re-applied. Any other
        // value keeps the post read from the view model.
        val arg = arguments?.getString("from")
        when (arg) {
            "chat" -> {
                if (postData != null) {
                    lifecycleScope.launch {
                        postListByPostIds(arrayListOf(postData!!.postId))
                            .onError { code, msg -> showNetErrorToast(code, msg) }
                            .onSuccess { applyPostList(view, it) }
                            .collect(PostListCollector)
                    }
                }
            }

            else -> {

            }
        }

        return rootView
    }

    /**
     * Applies a follow change made elsewhere, but only when userId is this post's author. The
     * stored state is mapped through resolveSyncedFollowState, the button hides while followed,
     * and the confirmed post is published back to postViewModel.
     */
    fun syncFollowToNative(userId: String, isFollow: Boolean) {
        val data = postData ?: return
        if (data.master?.userId != userId) return
        data.master.follow = resolveSyncedFollowState(data.master.follow, isFollow)
        val followButton = rootView?.findViewById<TextView>(R.id.post_detail_follow)
        followButton?.visibility = if (isFollow) View.GONE else View.VISIBLE
        // Publishes the post only after the mapping, so observers see the state this page now
        // shows.
        postViewModel.setConfirmedFollowState(data)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val inputLayout: LinearLayout = view.findViewById(R.id.post_detail_input_layout)
        if (isAdded && !isDetached) {
            val hostActivity = requireActivity()
            // The popup reports keyboard height. Heights under 250 count as closed and move the
            // input back to 0; otherwise the input is lifted by the full height, e.g. 800 gives
            // translationY -800.
            keyboardPopup = KeyboardPopup(hostActivity) { height ->
                if (height < 250) {
                    animator(inputLayout, 0f)
                } else {
                    animator(inputLayout, -height.toFloat())
                }
            }
        }
        // Resumes from the page index stored for the current order instead of always starting at
        // the first page.
        val pageIndex = mineViewModel.getPageIndex(sort)
        loadComment(sortSwitch!!.isChecked, false, pageIndex)
    }

    override fun onResume() {
        super.onResume()
        rootView?.let { root ->
            root.post {

            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Hides the keyboard whenever the page stops being visible.
        hideKeyboard()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses the keyboard popup together with the view it is attached to.
        keyboardPopup?.dismiss()
    }

    private fun commentSortChanged(sort: Boolean) {
        // With zero or one comments the order cannot change anything, so the toggle is ignored.
        if (postData == null || postData!!.commentNum <= 1) {
            return
        }
        val postList = mineViewModel.getPostList(sort)
        val pageIndex = mineViewModel.getPageIndex(sort)
        // An empty cache for this order means it was never loaded, so it is loaded with
        // showNewData true and the adapter replaces the other order's rows.
        if (postList.isNullOrEmpty()) {
            loadComment(sort, true, pageIndex)
        } else {
            val commentRv = rootView?.findViewById<RecyclerView>(R.id.post_detail_comment_rv)
            val adapter = commentRv?.adapter as CommentAdapter?
            if (adapter != null) {
                // The cache already has this order, so the rows are swapped without a network
                // call. An adapter is built instead when none exists yet.
                adapter.showNewData(postList)
            } else if (commentRv != null) {
                initRecyclerView(commentRv, postList, totalComment)
            }
        }
    }

    private fun initInput(view: View) {
        // Reads rootView rather than the view parameter; onCreateView assigns rootView before
        // calling this.
        val input = rootView?.findViewById<EditText>(R.id.post_detail_input_et)
        input?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    val textCount = it.length
                    // A toast shows only when the text is over 200 characters, grew since the last
                    // edit, and more than 2000 ms passed since the last toast. Going from 200 to
                    // 201 shows it; deleting from 202 to 201 does not.
                    if (textCount > 200 && textCount > lastTextSize && (System.currentTimeMillis() - lastToastTime) > 2000) {
                        lastToastTime = System.currentTimeMillis()
                        showToast(requireContext(), R.string.video_max_char_hint)
                    }
                    // Stored on every edit, so the next edit can tell growth from deletion.
                    lastTextSize = textCount
                }
            }
        })
    }

    /**
     * Length of the input after the previous edit, compared in afterTextChanged.
     */
    private var lastTextSize: Int = 0

    @SuppressLint("CutPasteId")
    fun showPost(view: View) {
        // Binds every header, image and counter view from postData. Nothing is bound when it is
        // null.
        postData?.let { data ->
            val headIcon: AvatarImage = view.findViewById(R.id.post_detail_avatar)
            val headName: TextView = view.findViewById(R.id.post_detail_name)
            val headDate: TextView = view.findViewById(R.id.post_detail_date)
            val des: ExpandTextView = view.findViewById(R.id.post_detail_des)
            val imagePager: ViewPager2 = view.findViewById(R.id.post_detail_image_pager)
            val like: ImageView = view.findViewById(R.id.post_detail_like_iv)
            val likeNum: TextView = view.findViewById(R.id.post_detail_like_tv)
            val commentNum: TextView = view.findViewById(R.id.post_detail_comment_tv)
            val followButton: TextView = view.findViewById(R.id.post_detail_follow)
            val indicator: CircleIndicator3 =
                view.findViewById(R.id.post_detail_image_indicator)
            headName.text = data.master.nickname
            headDate.text = data.createTime.toVisualTime(view.context)
            likeNum.text = data.starNum.toString()
            commentNum.text = data.commentNum.toString()
            // Follow states 1 and 3 count as already followed, the two values
            // resolveSyncedFollowState gives for a follow.
            followButton.visibility =
                if (data.master.follow == 1 || data.master.follow == 3) View.GONE else View.VISIBLE
            like.setImageResource(
                if (data.stared == 1) R.drawable.post_liked else R.drawable.post_like
            )
            // The tag mirrors the icon drawn, as a string other code can read without comparing
            // drawables.
            like.tag = if (data.stared == 1) "post_liked" else "post_like"
            // Posts with source 9 always show the same-scene button. Others show it only when
            // position is non-empty.
            if (data.source != 9) {
                data.position?.let {
                    if (it.isNotEmpty()) {
                        val sceneIcon: View = view.findViewById(R.id.post_detail_same_scene)
                        sceneIcon.visibility = View.VISIBLE
                    }
                }
            } else {
                view.findViewById<View>(R.id.post_detail_same_scene).visibility =
                    View.VISIBLE
            }
            // A tap on a tag in the description leads to clickTag with that tag's text.
            setPostDescriptorText(data.content, des) {
                clickTag(tag = it)
            }
            headIcon.show(data.master, AvatarImage.AvatarType.NORMAL)
            imagePager.adapter = ImagePagerAdapter(data.albumArr) {
                clickBigImageView()
            }
            // The dot indicator is shown only for more than one image.
            if (data.albumArr.size > 1) {
                indicator.visibility = View.VISIBLE
                indicator.setViewPager(imagePager)
            }
            setLocation(data, view)
        }
    }

    /**
     * Shows an address only when location splits on "|" into exactly two parts. The second part is
     * passed first: "12.5|40.1" calls getAddressFromLocation(40.1, 12.5, context).
     */
    private fun setLocation(postData: PostData, view: View) {
        val location = postData.location?.split("|")
        if (location != null) {
            if (location.size == 2) {
                val tvLocation: TextView = view.findViewById(R.id.post_detail_location_tv)
                tvLocation.visibility = View.VISIBLE
                tvLocation.text = getAddressFromLocation(
                    location[1].toDouble(),
                    location[0].toDouble(),
                    tvLocation.context
                )
            }
        }
    }

    /**
     * Sends each registered view's tap to its action by view id.
     */
    private fun onClick(v: View) {
        when (v.id) {
            R.id.post_detail_root -> {
                hideKeyboard()
            }

            R.id.post_detail_back -> {
                // The fragment is popped first. When it was opened from chat, the Chat module is
                // then told to create.
                popFragment()
                arguments?.let {
                    val arg = it.getString("from")
                    when (arg) {
                        "chat" -> {
                            sendDataToOtherModule("Chat", "Create")
                        }

                        else -> {

                        }
                    }
                }
            }

            R.id.post_detail_more -> {
                postData?.let {
                    // Opens the delete or report panel for the whole post, in its own container
                    // without pushing it.
                    val deleteAndReportFragment = DeleteAndReportFragment.create(
                        "post",
                        it.master.userId,
                        postId = it.postId,
                        ""
                    )
                    requireActivity().showFragment(
                        R.id.post_delete_report_content,
                        deleteAndReportFragment,
                        false,
                        false
                    )
                }
            }

            R.id.post_detail_follow -> {
                postData?.let {
                    // The button is hidden before the request completes. The callback then
                    // publishes the confirmed state to the shared view model. clickFollowButton
                    // only binds the button's tap (and shows it when the author can be
                    // followed), so this tap is handed on to it.
                    v.visibility = View.GONE
                    clickFollowButton(it, v as Button, "") { _, _ ->
                        postViewModel.setConfirmedFollowState(postData!!)
                    }
                    if (v.visibility == View.VISIBLE) v.performClick()
                }
            }

            R.id.post_detail_avatar -> {
                postData?.let {
                    // Asks the Unity side to open the author's profile, with the user id put into
                    // a fixed JSON string.
                    unitySendMessage(
                        "{\"moudle\":\"post\",\"data\":{\"action\":\"to_user_info\",\"data\":{\"user_id\":\"" +
                                it.master.userId + "\"}}}"
                    )
                }
            }

            R.id.post_detail_shared_iv -> {
                shareCurrentPost()
            }

            R.id.post_detail_like_iv -> {
                postData?.let {
                    // Sends a like only when the post is not yet liked. The icon is then redrawn
                    // from stared as it stands after that call.
                    if (it.stared == 0) {
                        sendLike(it)
                    }
                    (v as ImageView).setImageResource(
                        if (it.stared == 1) R.drawable.post_liked else R.drawable.post_like
                    )
                    // The callback's first value is written as the like count. The changed post is
                    // then published to postViewModel.
                    clickLikeImageView(it, v, "") { code, _ ->
                        val tvLikeNum =
                            rootView?.findViewById<TextView>(R.id.post_detail_like_tv)
                        tvLikeNum?.text = code.toString()
                        postViewModel.setInteractionPostData(postData!!)
                    }
                }
            }

            R.id.post_detail_input_send_iv -> {
                sendComment()
            }

            // The comment icon, the count and the input bar all open the input.
            R.id.post_detail_comment_iv, R.id.post_detail_comment_tv, R.id.post_detail_input_layout -> {
                openCommentInput()
            }

            R.id.post_detail_image_pager -> {
                clickBigImageView()
            }

            R.id.post_detail_same_scene -> {
                postData?.let { it ->
                    sameSceneClick(requireContext(), it)
                }
            }
        }
    }

    /**
     * An empty post id shows a network-error toast and stops. A post that already holds the full
     * share payload is shared at once; otherwise the full post is fetched first.
     */
    private fun shareCurrentPost() {
        val currentPost = postData
        val mPostId = currentPost.safePostId()
        if (mPostId.isEmpty()) {
            Log.e("PostDetailFragment", "shareCurrentPost ignored: empty postId")
            showToast(com.welnevia.R.string.net_error)
            return
        }

        if (currentPost.hasCompleteSharePayload()) {
            openSharedFragment(currentPost!!)
            return
        }

        fetchFullPostAndShare(mPostId)
    }

    private fun fetchFullPostAndShare(postId: String) {
        // Run in lifecycleScope, so the fetch is cancelled with the fragment's lifecycle.
        lifecycleScope.launch {
            fetchFullPostAndShareTask(postId)
        }
    }

    /**
     * Logs a share event, then passes the whole post to SharedFragment as Gson JSON.
     */
    fun openSharedFragment(data: PostData) {
        sendEvent("shared", data.type, data.safePostId(), data.safeMasterUserId())
        val fragment = SharedFragment.create(Gson().toJson(data))
        requireActivity().showFragment(R.id.post_base_overlay_content, fragment, needPush = false)
    }

    private fun clickBigImageView() {
        postData?.let {
            // Type 1 opens the images full screen at the page the pager is on. Type 2 opens the
            // video flow in place of the content. Other types do nothing.
            if (it.type == 1) {
                val fragment = FullScreenImageFragment.create(it.albumArr.map { album ->
                    album.albumUrl
                }.toTypedArray(), requireView().findViewById<ViewPager2>(R.id.post_detail_image_pager).currentItem)
                requireActivity().showFragment(
                    R.id.post_base_full_image,
                    fragment,
                    false
                )
            } else if (it.type == 2) {
                val fragment = VideoFlowFragment.create(it)
                replaceFragment(
                    R.id.post_fragment_content,
                    fragment,
                    false
                )
            }
        }
    }

    private fun clickTag(tag: String) {
        // Removes every "#", so "#travel#" becomes "travel".
        val topicName = tag.replace("#", "")
        // A topic page opens only when none is showing. The tag is set in postViewModel and this
        // page closes either way.
        if (!isTopicPostFragmentShow) {
            val topicPostFragment = TopicPostFragment().apply {
                arguments = Bundle().apply {
                    putString("topic_id", "")
                    putString("topic_name", topicName)
                }
            }
            replaceFragment(
                R.id.post_fragment_content,
                topicPostFragment,
                false
            )
        }
        postViewModel.setTag("", topicName)
        removeFragment(this)
    }

    private fun listenerRemoveComment() {
        val activity = requireActivity()
        // The activity-scoped PostViewModel, shared with the delete panel's screen, carries the
        // removed comment id.
        val viewModel = ViewModelProvider(activity)[PostViewModel::class.java]
        val removeCommentLiveData = viewModel.removeComment
        removeCommentLiveData.observe(viewLifecycleOwner) { commentId ->
            if (commentId != null) {
                val commentRv = rootView?.findViewById<RecyclerView>(R.id.post_detail_comment_rv)
                (commentRv?.adapter as CommentAdapter?)?.removeComment(commentId)
                // Each order's cached list drops it too, so a redraw from the cache leaves it out.
                listOf(true, false).forEach { order -> mineViewModel.getPostList(order)?.removeAll { it.commentId == commentId } }
            }
        }
    }

    /**
     * The current order, where checked and unchecked are the two cached orders. It relies on
     * sortSwitch having been assigned.
     */
    private val sort: Boolean
        get() = sortSwitch!!.isChecked

    private fun loadComment(sort: Boolean, showNewData: Boolean, index: Int) {
        // The page index is stored before loading, so the scroll listener's next request is this
        // index plus one.
        mineViewModel.setPageIndex(sort, index)
        loadCommentSort = sort
        // Cancelling the previous job keeps a slow earlier load from running on after a newer one
        // starts.
        loadCommentJob?.cancel()
        loadCommentJob = lifecycleScope.launch {
            loadCommentTask(sort, index, showNewData)
        }
    }

    fun showComment(data: List<Comment>, total: Int, showNewData: Boolean) {
        // Appends to the list for the order the load was started with. The rows are shown only
        // when the switch still shows that order.
        val loadedSort = loadCommentSort
        mineViewModel.appendPostList(loadedSort, data)
        if (loadedSort != sort) return
        val commentRv = rootView?.findViewById<RecyclerView>(R.id.post_detail_comment_rv)
        commentRv?.let {
            Log.e("PostDetailFragment", "showComment: ")
            // With showNewData the adapter replaces its rows; otherwise the rows are appended.
            // With no adapter yet, one is built using total.
            if (showNewData && commentRv.adapter != null) {
                (commentRv.adapter as CommentAdapter).showNewData(data)
            } else if (commentRv.adapter != null) {
                (commentRv.adapter as CommentAdapter).loadMore(data)
            } else {
                initRecyclerView(commentRv, data, total)
            }
        }
    }

    /**
     * Needs postData non-null, since the author's id goes to setData. Each call adds one more
     * scroll listener to the list.
     */
    private fun initRecyclerView(it: RecyclerView, data: List<Comment>, total: Int) {
        commentAdapter = CommentAdapter()
        commentAdapter?.replyCommentListener = {
            replyCommentListener(it)
        }
        commentAdapter?.longClickListener = {
            longClickListener(it)
        }
        commentAdapter?.setData(data, postData!!.master.userId, total)
        it.adapter = commentAdapter
        it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Checks only when scrolling stops with the last row visible. If baseComment has
                // fewer rows than its total, the next page of the current order loads, e.g. stored
                // index 2 loads page 3.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastVisibleItem =
                        (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    val count = (recyclerView.adapter as CommentAdapter).itemCount - 1
                    if (lastVisibleItem == count) {
                        if (baseComment != null &&
                            baseComment!!.comment.list!!.size < baseComment!!.comment.total
                        ) {
                            val sort1 = mineViewModel.getPageIndex(sort)
                            loadComment(sort, false, sort1 + 1)
                        }
                    }
                }
            }
        })
    }

    /**
     * Opens the delete or report panel for one comment, passing its author, post and comment ids.
     */
    private fun longClickListener(comment: Comment) {
        Log.e("PostDetailFragment", "longClickListener: " + comment.content)
        val deleteAndReportFragment = DeleteAndReportFragment.create(
            "comment",
            comment.master.userId,
            postId = comment.postId,
            comment.commentId,
            ""
        )
        requireActivity().showFragment(
            R.id.post_delete_report_content,
            deleteAndReportFragment,
            false,
            false
        )
    }

    /**
     * Keeps the target comment, sets the hint to the reply text plus the author's nickname, and
     * opens the input.
     */
    private fun replyCommentListener(comment: Comment) {
        replyComment = comment
        rootView?.findViewById<EditText>(R.id.post_detail_input_et)
            ?.apply {
                hint = getString(R.string.reply) + " " + comment.master.nickname
            }
        openCommentInput()
    }

    private fun sendComment() {
        val editText = rootView?.findViewById<EditText>(R.id.post_detail_input_et)
        // Emptiness is checked on the trimmed text, while the length limit below counts the
        // untrimmed text.
        val commentText = editText?.text.toString().trim()
        if (commentText.isEmpty()) {
            showToast(requireContext(), R.string.video_comment_empty)
            return
        }

        if (editText != null && editText.text.length > 200) {
            showToast(requireContext(), R.string.video_max_char_hint)
            return
        }
        // The input is cleared before the request, and the send goes to replyComment or replyPost
        // depending on whether a reply target is set.
        hideKeyboard()
        postData?.let {
            sendEvent("comment", it)
        }
        editText?.setText("")
        if (replyComment != null) {
            replyComment(commentText)
        } else {
            replyPost(commentText)
        }
    }

    private fun replyComment(commentText: String) {
        replyComment?.let {
            lifecycleScope.launch {
                netRequest({
                    replyCommentRequest(
                        commentText
                    )
                }).onError { code, msg ->
                    showReplyCommentToast(code, msg)
                }.onSuccess {
                    applyReplyComment(it)
                }.collect(
                    ReplyCommentCollector
                )
                // Cleared only if it is still the same comment, so a new reply target chosen
                // during the request is kept.
                if (replyComment === it) replyComment = null
            }
        }
    }

    private fun replyPost(commentText: String) {
        postData?.let {
            // The count rises and is shown and published before the request is sent.
            it.commentNum++
            postViewModel.setInteractionPostData(it)
            view?.findViewById<TextView>(R.id.post_detail_comment_tv)?.text =
                it.commentNum.toString()
            lifecycleScope.launch {
                replyPostRequest(it, commentText)
            }
        }
    }

    private fun hideKeyboard() {
        val editText = rootView?.findViewById<EditText>(R.id.post_detail_input_et)
        val imm =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the soft keyboard using the input's window token, then drops focus so the input
        // stays inactive.
        imm.hideSoftInputFromWindow(editText?.windowToken, 0)
        editText?.clearFocus()
    }

    private fun openCommentInput() {
        val editText = rootView?.findViewById<EditText>(R.id.post_detail_input_et) ?: return
        editText.requestFocus()
        // The keyboard is requested one frame later, after the focus request has been handled.
        editText.post {
            val imm =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Walks the tree depth-first. EditTexts and the input bar are skipped along with their
     * children, so taps there never dismiss the keyboard.
     */
    private fun installKeyboardDismissOnTouch(view: View) {
        if (view is EditText || view.id == R.id.post_detail_input_layout) {
            return
        }
        view.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN && isTouchOutsideInput(event)) {
                hideKeyboard()
            }
            // Returning false leaves the touch to the view's own handling.
            false
        }
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                installKeyboardDismissOnTouch(view.getChildAt(index))
            }
        }
    }

    /**
     * Compares screen coordinates with the input bar's visible rectangle on screen. Without the
     * bar, every touch counts as outside.
     */
    private fun isTouchOutsideInput(event: MotionEvent): Boolean {
        val inputLayout = rootView?.findViewById<View>(R.id.post_detail_input_layout) ?: return true
        val rect = Rect()
        inputLayout.getGlobalVisibleRect(rect)
        return !rect.contains(event.rawX.toInt(), event.rawY.toInt())
    }

    private fun animator(view: View, y: Float) {
        // A 150 ms linear move to y, with PostDetailAnimatorListener attached to the animation.
        view.animate().translationY(y).setDuration(150)
            .setListener(PostDetailAnimatorListener(view))
            .setInterpolator(LinearInterpolator())
            .start()
    }

    /**
     * Maps a synced follow flag onto the stored state. Following turns 2 into 3 and anything else
     * into 1; unfollowing turns 3 into 2 and anything else into 0. So follow=2 with isFollow true
     * gives 3, which showPost treats as followed.
     */
    private fun resolveSyncedFollowState(currentFollow: Int, isFollow: Boolean): Int {
        return when {
            isFollow && currentFollow == 2 -> 3
            isFollow -> 1
            currentFollow == 3 -> 2
            else -> 0
        }
    }

}
