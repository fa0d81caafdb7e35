/*
 * Binds one comment row, showing the avatar, name, relative time, text, like count and like icon,
 * plus a badge when the commenter is the post author or the signed-in user. bindData stores the
 * comment, and the long-click, tap and click handlers read that stored comment later. A like tap
 * flips the icon and the stored stared value at once, then sends the request in a coroutine. On
 * error the old state comes back, and on success the server's zanNum is written. Either way, the
 * views change only if the holder still shows that same comment object.
 */
package com.welnevia.ui.post.adapter.vh

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.lorritix.videoflow.R
import com.welnevia.gateway.GatewayManager
import com.welnevia.ui.post.toVisualTime
import com.welnevia.ui.post.unitySendMessage
import com.welnevia.ui.post.fragment.AvatarImage
import com.welnevia.ui.post.model.Comment
import com.welnevia.ui.post.net.circlePostCommentStar
import com.selteto.common.net.netRequest
import com.selteto.common.net.onError
import com.selteto.common.net.onSuccess
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * isReplyCommon only picks the smaller avatar style used for replies.
 */
class CommentViewHolder(itemView: View, val isReplyCommon: Boolean) : RecyclerView.ViewHolder(itemView) {
    private val avatarIv: AvatarImage
    private val nameTv: TextView
    private val timeTv: TextView
    private val whoTv: TextView
    private val contentTv: TextView
    private val likeIv: ImageView
    private val countTv: TextView
    /**
     * Holds the last bound comment and stays null until the first bindData, so every handler
     * checks it before use.
     */
    private var comment: Comment? = null
    var replyCommentListener: (Comment) -> Unit = {}
    var longClickListener: (Comment) -> Unit = {}
    /**
     * Holds at most one like request per holder, because a new tap cancels the one still running.
     */
    private var circlePostStarJob: Job? = null

    init {
        avatarIv = itemView.findViewById(R.id.item_video_comment_avatar)
        nameTv = itemView.findViewById(R.id.item_video_comment_name)
        timeTv = itemView.findViewById(R.id.item_video_comment_time)
        whoTv = itemView.findViewById(R.id.item_video_comment_who)
        contentTv = itemView.findViewById(R.id.item_video_comment_comment)
        likeIv = itemView.findViewById(R.id.item_video_comment_like)
        countTv = itemView.findViewById(R.id.item_video_comment_like_count)
        // Returning true consumes the long press, so Android does not also fire the row's click
        // listener after it.
        itemView.setOnLongClickListener {
            comment?.let {
                longClickListener(it)
            }
            true
        }
    }

    fun bindData(comment: Comment, authorId: String) {
        this.comment = comment
        val avatarType = if (isReplyCommon) AvatarImage.AvatarType.COMMON_SMALL else AvatarImage.AvatarType.COMMON
        avatarIv.show(comment.master, avatarType)
        nameTv.text = comment.master.nickname
        timeTv.text = comment.createTime.toVisualTime(itemView.context)
        contentTv.text = comment.content
        countTv.text = comment.zanNum.toString()
        likeIv.setImageResource(
            if (comment.stared == 1) {
                R.drawable.video_comment_liked
            } else {
                R.drawable.video_comment_like
            }
        )
        likeIv.setOnClickListener(this::onClick)
        avatarIv.setOnClickListener(this::onClick)
        showWhoText(comment, authorId)
        // The click listener is set again on each bind so the lambda captures this bind's comment.
        itemView.setOnClickListener {
            replyCommentListener(comment)
        }
    }

    private fun onClick(view: View) {
        when (view.id) {
            R.id.item_video_comment_avatar -> {
                // Sends a JSON message carrying the commenter's user id.
                unitySendMessage("""{"moudle":"post","data":{"action":"to_user_info","data":{"user_id":"${comment?.master?.userId}"}}}""")
            }

            R.id.item_video_comment_like -> {
                comment?.let {
                    clickLike(likeIv, it)
                }
            }
        }
    }

    private fun clickLike(likeIv: ImageView, comment: Comment) {
        // Kept so the icon and the stared value can be rolled back if the request fails.
        val previousStared = comment.stared
        // Toggles the state: a stared value of 1 sends 2 and shows the unliked icon, and any other
        // value sends 1 and shows the liked icon.
        val star = if (comment.stared == 1) {
            likeIv.setImageResource(R.drawable.video_comment_like)
            2
        } else {
            likeIv.setImageResource(R.drawable.video_comment_liked)
            1
        }
        // On a rapid double tap the first job is cancelled, so only the latest tap's request keeps
        // running.
        circlePostStarJob?.cancel()
        // This optimistic update happens before the request, so the row shows the new state right
        // away.
        comment.stared = star
        // The view's context must be a FragmentActivity or this cast throws. The job ends with
        // that activity's lifecycle.
        circlePostStarJob = (likeIv.context as FragmentActivity).lifecycleScope.launch {
            val requestResult = netRequest {
                circlePostCommentStar(comment.postId, comment.commentId, star)
            }.onError { isEmpty, msg ->
                comment.stared = previousStared
                // The holder may have been rebound to another comment while the request ran, so
                // only the Comment object is restored and the views are left alone.
                if (this@CommentViewHolder.comment === comment) {
                    likeIv.setImageResource(
                        if (previousStared == 1) R.drawable.video_comment_liked else R.drawable.video_comment_like
                    )
                }
            }.onSuccess {
                // The count comes from the server's reply, and the local count is not changed
                // before that reply arrives.
                val zanNum = it.zanNum
                comment.zanNum = zanNum
                if (this@CommentViewHolder.comment === comment) {
                    countTv.text = zanNum.toString()
                }
            }
            // The result is collected here with an empty collector, and the onError and onSuccess
            // blocks attached above handle the outcome.
            requestResult.collect { }
        }
    }

    private fun showWhoText(comment: Comment, authorId: String) {
        val currentUserId = comment.master.userId
        // The author case is checked first, so an author who is also the signed-in user gets the
        // author badge.
        when (currentUserId) {
            authorId -> {
                whoTv.text = whoTv.resources.getString(R.string.video_author)
                whoTv.setTextColor(Color.parseColor("#FFFFFF"))
                whoTv.setBackgroundResource(R.drawable.video_comment_author_bg)
                whoTv.visibility = View.VISIBLE
            }

            GatewayManager.getInstance().mMassUserInfo.userId -> {
                whoTv.text = whoTv.resources.getString(R.string.video_me)
                whoTv.setTextColor(Color.parseColor("#3D3D3D"))
                whoTv.setBackgroundResource(R.drawable.video_comment_me_bg)
                whoTv.visibility = View.VISIBLE
            }

            else -> {
                // GONE clears any badge left over from the holder's previous binding.
                whoTv.visibility = View.GONE
            }
        }
    }
}
