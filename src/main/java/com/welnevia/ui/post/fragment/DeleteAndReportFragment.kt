/*
 * Shows an action sheet for a post or a comment, offering delete for the current user's own
 * content, report for anyone else's, and close. The companion factories pack the type, ids and
 * classify into the arguments, and createVideo also sets a flag that selects the video layout with
 * a close button. Deleting calls the post or comment endpoint according to the type and shows a
 * progress view while it runs. On success it closes the sheet and tells the activity-scoped
 * PostViewModel which post or comment to remove.
 */
package com.welnevia.ui.post.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.lorritix.videoflow.R
import com.welnevia.gateway.GatewayManager
import com.welnevia.ui.ReportFragment
import com.welnevia.ui.codeToString
import com.welnevia.ui.post.fragment.viewmodel.PostViewModel
import com.welnevia.ui.post.net.circleMineDelete
import com.welnevia.ui.post.net.circlePostCommentDelete
import com.welnevia.widget.CircularProgressView
import com.selteto.common.net.RequestResult
import com.selteto.common.net.netRequest
import com.selteto.common.net.onError
import com.selteto.common.net.onSuccess
import com.selteto.common.ui.removeFragment
import com.selteto.common.ui.setOnClickListener
import com.selteto.common.ui.showFragment
import com.selteto.common.ui.toastShort
import kotlinx.coroutines.launch

/**
 * 举报弹窗
 */
class DeleteAndReportFragment : BaseFragment() {

    companion object {
        private const val ARG_VIDEO_MODE = "video_mode"

        /**
         * Post-level form of create, which passes an empty comment id.
         */
        fun create(type: String, publisherUserId: String, postId: String, classify: String): DeleteAndReportFragment {
            return create(type, publisherUserId, postId, "", classify)
        }

        fun create(
            type: String,
            publisherUserId: String,
            postId: String?,
            commentId: String,
            classify: String
        ): DeleteAndReportFragment {
            val tag = DeleteAndReportFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            // A null post id is stored as an empty string, so every key read later holds a string.
            bundle.putString("post_id", postId ?: "")
            bundle.putString("comment_id", commentId)
            bundle.putString("publisher_user_id", publisherUserId)
            bundle.putString("classify", classify)
            tag.arguments = bundle
            return tag
        }

        /** 视频流样式，带关闭按钮 */
        fun createVideo(publisherUserId: String, postId: String, classify: String): DeleteAndReportFragment {
            val tag = create("post", publisherUserId, postId, classify)
            // The flag is added to the arguments that create already set, before the fragment is
            // shown.
            tag.arguments?.putBoolean(ARG_VIDEO_MODE, true)
            return tag
        }
    }

    private var progressBar: CircularProgressView? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val videoMode = arguments?.getBoolean(ARG_VIDEO_MODE, false) ?: false
        val layoutRes = if (videoMode) R.layout.fragment_video_more else R.layout.fragment_post_more
        val rootView = inflater.inflate(layoutRes, container, false)
        // Every click, including one on the root, goes to onClick, which closes the sheet for the
        // post_more_root and post_more_close ids.
        rootView.setOnClickListener(::onClick)
        progressBar = rootView.findViewById(R.id.post_more_progress)

        setOnClickListener(rootView, ::onClick, R.id.post_more_report)
        setOnClickListener(rootView, ::onClick, R.id.post_more_delete)
        if (videoMode) {
            setOnClickListener(rootView, ::onClick, R.id.post_more_close)
        }

        val publisherUserId = arguments?.getString("publisher_user_id")
        // The current user owns the content when the gateway's user id equals the publisher id.
        val self = GatewayManager.getInstance().mMassUserInfo.userId == publisherUserId

        // In video mode exactly one of delete and report is visible. Otherwise the owner gets
        // delete plus its separator line, and report keeps whatever visibility the layout gives
        // it.
        if (videoMode) {
            // video_modal 的删除/举报下方便没有分割线
            rootView.findViewById<View>(R.id.post_more_delete).visibility =
                if (self) View.VISIBLE else View.GONE
            rootView.findViewById<View>(R.id.post_more_report).visibility =
                if (self) View.GONE else View.VISIBLE
        } else if (self) {
            rootView.findViewById<View>(R.id.post_more_delete).visibility = View.VISIBLE
            rootView.findViewById<View>(R.id.post_more_line).visibility = View.VISIBLE
        }
        return rootView
    }

    private fun onClick(view: View) {
        val id = view.id
        when (id) {
            R.id.post_more_root, R.id.post_more_close -> {
                removeFragment(this@DeleteAndReportFragment)
            }

            R.id.post_more_report -> {
                // The sheet closes before the report screen opens with the post id, publisher id
                // and classify taken from the arguments.
                removeFragment(this@DeleteAndReportFragment)
                arguments?.let {
                    val postId = it.getString("post_id", "")
                    val publisherUserId = it.getString("publisher_user_id", "")
                    val classify = it.getString("classify", "")
                    val fragment = ReportFragment.create(postId, publisherUserId, classify)
                    requireActivity().showFragment(R.id.post_delete_report_content, fragment, false, false)
                }
            }

            R.id.post_more_delete -> {
                delete()
            }
        }
    }

    /**
     * Does nothing without a post id. Type "post" deletes the post, any other type deletes
     * comment_id under that post, and the progress bar is shown only while the request is loading.
     */
    private fun delete() {
        val type = arguments?.getString("type")
        val id = arguments?.getString("post_id")
        id?.let {
            lifecycleScope.launch {
                val commentId = arguments?.getString("comment_id")
                netRequest {
                    if ("post" == type) circleMineDelete(id) else circlePostCommentDelete(
                        id, commentId!!
                    )
                }.onError { errorCode, message ->
                    toastShort(
                        codeToString(
                            errorCode, message, com.welnevia.R.string.bamboo_core_sdk_net_error
                        )
                    )
                }.onSuccess {
                    toastShort(R.string.delete_success)
                    removeFragment(this@DeleteAndReportFragment)
                    // Post sheets carry an empty comment_id, which notifyRemove ignores for type
                    // "post".
                    notifyRemove(commentId!!)
                }
                    .collect {
                        when (it) {
                            is RequestResult.Error -> {
                                progressBar?.visibility = View.GONE
                            }

                            RequestResult.LOADING -> {
                                progressBar?.visibility = View.VISIBLE
                            }

                            is RequestResult.Success -> {
                                progressBar?.visibility = View.GONE
                            }

                            else -> {}
                        }
                    }
            }
        }
    }

    /**
     * Publishes the post id when the type is "post" and the given comment id for every other type.
     */
    private fun notifyRemove(id: String) {
        val tag = ViewModelProvider(requireActivity())[PostViewModel::class.java]
        if ("post" == arguments?.getString("type")) {
            arguments?.getString("post_id")?.let {
                tag.setRemovePostId(it)
            }
        } else {
            tag.setRemoveCommentId(id)
        }
    }
}
