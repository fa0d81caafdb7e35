/*
 * Shows the comment list for one post, loads further pages as the list is scrolled to its end, and
 * sends new comments or replies from a bottom input field. onCreateView reads postId, postType and
 * authorId from the arguments and wires the input, then onViewCreated fetches the first page.
 * showData builds the CommentAdapter once and appends every later page through it. The reply
 * target is held in replyComment: a reply tap in the adapter sets it, and the next send goes to
 * the reply endpoint and clears it. Removals made elsewhere reach the list through the
 * activity-scoped PostViewModel.
 */
package com.welnevia.ui.post.fragment

import com.selteto.common.ui.showToast
import android.animation.Animator
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorritix.videoflow.R
import com.welnevia.ui.post.KeyboardPopup
import com.welnevia.ui.post.sendEvent
import com.welnevia.ui.post.showToast
import com.welnevia.ui.post.adapter.CommentAdapter
import com.welnevia.ui.post.fragment.viewmodel.PostViewModel
import com.welnevia.ui.post.model.BaseComment
import com.welnevia.ui.post.model.Comment
import com.welnevia.ui.post.model.PostCommentData
import com.welnevia.ui.post.net.circlePostComment
import com.welnevia.ui.post.net.circlePostCommentList
import com.welnevia.ui.post.net.circlePostCommentReply
import com.welnevia.ui.post.helper.DefaultAnimatorListener
import com.welnevia.widget.CircularProgressView
import com.selteto.common.net.RequestResult
import com.selteto.common.net.netRequest
import com.selteto.common.net.onError
import com.selteto.common.net.onSuccess
import com.selteto.common.ui.showFragment
import kotlinx.coroutines.launch

private const val TAG = "VideoFlowCommentFragmen"

class CommentFragment : BaseFragment() {

    private var keyboardPopup: KeyboardPopup? = null
    private var rootView: View? = null
    /**
     * Next page to request, starting at 1. loadComment advances it as each request is sent and
     * steps it back on error, so a failed page is requested again.
     */
    private var commentPage = 1
    var postId: String? = null
    private var postType: Int? = -1
    var authorId: String? = null
    /**
     * Text length seen on the previous change, used to tell growing text from deletions.
     */
    var lastTextSize = 0
    /**
     * Time of the last over-length toast, so the toast appears at most once every 2000 ms.
     */
    var lastToastTime: Long = 0
    /**
     * Total from the latest page response, handed to the adapter when it is first built.
     */
    var totalComment = 0
    /**
     * Comment being replied to. When it is non-null, the next send is a reply rather than a new
     * top-level comment.
     */
    private var replyComment: Comment? = null
    /**
     * Latest page response, which the scroll listener reads to decide whether more pages exist.
     */
    var baseComment: BaseComment? = null
    private var commentAdapter: CommentAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_post_comment, container, false)
        val sendIv = v.findViewById<ImageView>(R.id.video_comment_send_iv)
        sendIv.setOnClickListener { sendComment(it) }

        val commentFl = v.findViewById<FrameLayout>(R.id.video_comment_root)
        commentFl.setOnClickListener { hideKeyboard() }

        val commentLl = v.findViewById<LinearLayout>(R.id.video_comment_container)
        commentLl.setOnClickListener { hideKeyboard() }

        rootView = v
        postId = arguments?.getString("postId")
        // The arguments are read before loadComment runs in onViewCreated, which needs postId and
        // authorId to be non-null.
        postType = arguments?.getInt("postType", -1)
        authorId = arguments?.getString("authorId")
        initInput(v)
        listenerRemoveComment()
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadComment()
    }

    private fun initInput(view: View) {
        val input = rootView?.findViewById<EditText>(R.id.video_comment_et)
        input?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Warns only while the text grows past 200 characters. Going from 200 to 201 shows the
            // toast, but deleting from 205 to 204 does not, because the length is not above
            // lastTextSize; a further toast waits until 2000 ms have passed.
            override fun afterTextChanged(s: Editable?) {
                s ?: return
                if (s.length > 200 && s.length > lastTextSize) {
                    if (System.currentTimeMillis() - lastToastTime > 2000) {
                        lastToastTime = System.currentTimeMillis()
                        requireContext().showToast(R.string.video_max_char_hint)
                    }
                }
                lastTextSize = s.length
            }

        })

        val commentEtLayout = view.findViewById<LinearLayout>(R.id.video_comment_et_layout)
        // Moves the input row with the keyboard. A reported height of 800 shifts the row up by 800
        // pixels, while any height below 250 returns it to 0.
        keyboardPopup = KeyboardPopup(requireActivity()) { height ->
            // Small heights count as the keyboard being hidden
            if (height < 250) {
                animator(commentEtLayout, 0f)
            } else {
                animator(commentEtLayout, -height.toFloat())
            }
        }
    }

    /**
     * Observes the activity-scoped PostViewModel, the same instance DeleteAndReportFragment
     * obtains in notifyRemove, and removes each posted comment from the list's adapter.
     */
    private fun listenerRemoveComment() {
        val postViewModel =
            ViewModelProvider(requireActivity())[PostViewModel::class.java]

        postViewModel.removeComment.observe(viewLifecycleOwner) {
            val commentRv = rootView?.findViewById<RecyclerView>(R.id.video_comment_rv)
            (commentRv?.adapter as CommentAdapter?)?.removeComment(it)
        }
    }

    /**
     * Fetches one page of 30 comments. The result updates totalComment and baseComment and goes to
     * showData, and the progress view is hidden when the request ends in either success or error.
     */
    private fun loadComment() {
        val commentRv = rootView?.findViewById<RecyclerView>(R.id.video_comment_rv)
        val loadingPb = rootView?.findViewById<CircularProgressView>(R.id.video_comment_pb)

        lifecycleScope.launch {
            // The page counter is advanced as each request is sent, so the first call asks for
            // page 1 and every later call asks for the next page of 30.
            netRequest { circlePostCommentList(postId!!, commentPage++, 30, 1) }.onError { code, msg ->
                commentPage--
                val error = if (code == -1) msg.toString() else "$msg $code"
                // An error code of -1 shows the message alone; any other code is appended, so code
                // 404 gives the message followed by 404.
                showToast(requireActivity(), error)
            }.onSuccess {
                totalComment = it.comment.total
                baseComment = it
                commentRv?.let { rv ->
                    showData(rv, it.comment.list!!, authorId!!)
                }
            }.collect {
                when (it) {
                    is RequestResult.Error -> {
                        loadingPb?.visibility = View.GONE
                    }
                    RequestResult.LOADING -> {
                    }
                    is RequestResult.Success -> {
                        loadingPb?.visibility = View.GONE
                    }
                }
            }

        }
    }

    override fun onStop() {
        super.onStop()
        hideKeyboard()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        keyboardPopup?.dismiss()
    }

    /**
     * Builds the adapter only on the first page: it wires the reply and long-press handlers, sets
     * the data with authorId and totalComment, and adds the paging scroll listener. Every later
     * page is appended with loadMore.
     */
    fun showData(rv: RecyclerView, list: List<Comment>, authorId: String) {
        if (rv.adapter != null) {
            (rv.adapter as CommentAdapter).loadMore(list)
        } else {
            commentAdapter = CommentAdapter()
            commentAdapter?.replyCommentListener = {
                replyCommentListener(it)
            }
            // A long press opens the delete/report sheet for that comment over
            // post_base_overlay_content, with type "comment" and an empty classify.
            commentAdapter?.longClickListener = {
                val fragment = DeleteAndReportFragment.create(
                    "comment",
                    it.master.userId,
                    it.postId,
                    it.commentId,
                    ""
                )
                requireActivity().showFragment(R.id.post_base_overlay_content, fragment, false)
            }
            commentAdapter?.setData(list, authorId, totalComment)
            rv.adapter = commentAdapter
            rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // When scrolling stops on the last adapter item, another page is loaded if the
                    // latest response's list is shorter than its total.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                        if (layoutManager.findLastVisibleItemPosition() ==
                            (recyclerView.adapter as CommentAdapter).itemCount - 1
                            && baseComment != null
                        ) {
                            if (baseComment!!.comment.list!!.size < baseComment!!.comment.total) {
                                loadComment()
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Stores the reply target and changes the input hint to the reply label followed by the
     * target's nickname.
     */
    private fun replyCommentListener(comment: Comment) {
        replyComment = comment
        val replyComment = rootView?.findViewById<EditText>(R.id.video_comment_et)
        replyComment?.hint = getString(R.string.reply) + " " + comment.master.nickname
    }

    private fun sendComment(sendBtn: View) {
        val input = rootView?.findViewById<EditText>(R.id.video_comment_et)
        // The trimmed text decides whether the input is empty, but the 200-character limit is
        // checked against the untrimmed length.
        val text = input?.text.toString().trim()
        if (text.isEmpty()) {
            requireContext().showToast(R.string.video_comment_empty)
            return
        }
        if ((input?.text?.length ?: 0) > 200) {
            requireContext().showToast(R.string.video_max_char_hint)
            return
        }
        // The keyboard is hidden and the field cleared before any request starts, so the text that
        // is sent is the copy already taken.
        hideKeyboard()
        input?.setText("")
        if (replyComment != null) {
            replyComment(text)
            // Clearing the target after a reply makes the next send a top-level comment again.
            replyComment = null
        } else {
            replyPost(text)
        }
    }

    /**
     * Updates the parent VideoFlowFragment's comment count before posting the reply. A returned
     * reply is linked to its parent and inserted under the parent's commentId.
     */
    private fun replyComment(text: String) {
        (parentFragment as? VideoFlowFragment)?.updateCommentCount()
        replyComment?.let { target ->
            lifecycleScope.launch {
                netRequest { circlePostCommentReply(postId!!, target.commentId, text) }.onError { code, msg ->
                    val error = if (code == -1) msg.toString() else "$msg $code"
                    showToast(requireActivity(), error)
                }.onSuccess {
                    if (it.commentReply != null) {
                        it.commentReply.parentComment = target
                        commentAdapter?.insertReply(target.commentId, it.commentReply)
                    }
                }.collect { }
            }
        }
    }

    /**
     * Records a "comment" event, updates the parent's count and posts the text as a new comment.
     * The returned comment gets this postId before the adapter inserts it.
     */
    private fun replyPost(text: String) {
        sendEvent("comment", postType ?: -1, postId!!, authorId!!)
        (parentFragment as? VideoFlowFragment)?.updateCommentCount()
        lifecycleScope.launch {
            circlePostComment(postId!!, text, 0).onError { code, _ ->
                showToast(requireActivity(), getString(R.string.video_comment_failure) + " " + code)
            }.onSuccess {
                val data = it as PostCommentData
                data.comment.postId = postId!!
                commentAdapter?.insertComment(data.comment)
            }.collect { }
        }
    }

    private fun hideKeyboard() {
        val inputView = rootView?.findViewById<EditText>(R.id.video_comment_et)
        val imm =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(inputView?.windowToken, 0)
    }

    /**
     * Slides the view to the given offset over 150 ms at a linear rate, then brings it to the
     * front so the raised input row draws above its siblings.
     */
    private fun animator(view: View, offset: Float) {
        view.animate().translationY(offset).setDuration(150)
            .setListener(object : DefaultAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    animation.cancel()
                    view.bringToFront()
                }
            })
            .setInterpolator(LinearInterpolator()).start()
    }
}
