/*
 * Binds one post into a list row whose media area comes from a subclass through getMainBody.
 * bindData fills the shared views and wires clicks to PostItemClickListener, while partRefresh
 * redraws only the views named in a payload. latestPostData holds the last bound or refreshed
 * post, and the item and description clicks read it when tapped. With waterfallEnabled set, the
 * location is hidden, a different avatar style is used, each bind is logged to a file, and
 * subclasses can size the body from the image's aspect ratio.
 */
package com.welnevia.ui.post.adapter.vh

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorritix.videoflow.R
import com.welnevia.ui.post.ExpandTextView
import com.welnevia.ui.post.adapter.PostItemClickListener
import com.welnevia.ui.post.fragment.AvatarImage
import com.welnevia.ui.post.fragment.clickFollowButton
import com.welnevia.ui.post.fragment.clickLikeImageView
import com.welnevia.ui.post.fragment.setPostDescriptorText
import com.welnevia.ui.post.fragment.viewmodel.PostViewModel
import com.welnevia.ui.post.getAddressFromLocation
import com.welnevia.ui.post.dpToPx
import com.welnevia.ui.post.toVisualTime
import com.welnevia.ui.post.model.PostData
import com.welnevia.ui.post.sendLike
import com.welnevia.ui.post.unitySendMessage
import com.welnevia.ui.setDelegateArea
import java.io.File
import java.io.FileWriter

abstract class PostViewHolder(
    val view: View,
    val postViewModel: PostViewModel,
    private val classify: String,
    protected val itemClickListener: PostItemClickListener,
    protected val waterfallEnabled: Boolean
) : RecyclerView.ViewHolder(view) {

    /**
     * Starts as a no-op. The like callback reads this property when it fires, but bindData hands
     * clickFollowButton the value held at bind time, so reassigning it after binding only affects
     * likes.
     */
    var itemChangedListener: (Int, PostData) -> Unit = { _, _ -> }

    /**
     * 帖子内容区域
     */
    protected val bodyContent: FrameLayout = view.findViewById(R.id.item_post_body_content)

    // 用户头像
    private val avatarIv: AvatarImage = view.findViewById(R.id.item_post_avatar)

    // 用户昵称
    private val nameTv: TextView = view.findViewById(R.id.item_post_name)

    // 关注按钮
    private val followBtn: Button = view.findViewById(R.id.item_post_follow)

    // 帖子文字描述
    private val describeTv: ExpandTextView = view.findViewById(R.id.item_post_des)

    // 时间
    private val dateTv: TextView = view.findViewById(R.id.item_post_date)

    // 点赞
    private val likeIv: ImageView = view.findViewById(R.id.item_post_like_iv)
    internal val likeTv: TextView = view.findViewById(R.id.item_post_like_tv)

    // 评论
    private val commentIv: ImageView = view.findViewById(R.id.item_post_comment_iv)
    private val commentNumTv: TextView = view.findViewById(R.id.item_post_comment_tv)

    // 分享
    private val sharedIv: ImageView = view.findViewById(R.id.item_post_shared_iv)

    // 三个点
    private val moreIv: ImageView = view.findViewById(R.id.item_post_more_tv)

    /**
     * Null until the first bindData; the item and description click handlers dereference it with
     * !!, and only bindData installs them, after assigning it.
     */
    protected var latestPostData: PostData? = null

    init {
        // 放大控件点击区域
        likeIv.setDelegateArea(16,16,16,16)
        commentIv.setDelegateArea(16,16,16,16)
        sharedIv.setDelegateArea(16,16,16,16)
        moreIv.setDelegateArea(16,16,16,16)

        // getMainBody runs inside the base constructor, before any subclass property initializer,
        // so implementations must not depend on subclass fields.
        bodyContent.addView(getMainBody())
    }

    /**
     * 局部刷新用，修改某个特定控件的值
     */
    fun partRefresh(postData: PostData, payloads: List<Any?>) {
        // payloads[0] is read as a list of field keys; each key redraws only its own view and
        // unknown keys are ignored. For example ["starNum"] redraws the like count and icon and
        // rebinds the like click to the new item.
        latestPostData = postData.apply {
            (payloads[0] as List<*>).forEach {
                when (it) {
                    "commentNum" -> commentNumTv.text = commentNum.toString()
                    "starNum", "stared" -> setLike(postData)
                    "follow" -> {
                        // Follow states 1 and 3 hide the button; any other value leaves its
                        // visibility as it was.
                        if (master.follow == 1 || master.follow == 3) {
                            followBtn.visibility = View.GONE
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    open fun bindData(postData: PostData) {
        latestPostData = postData
        if (waterfallEnabled) {
            Log.d("PostViewHolder", "bindData userId=${postData.master.userId} avatar=${postData.master.avatar}")
            appendAvatarLog(postData)
        }
        nameTv.text = postData.master.nickname
        commentNumTv.text = postData.commentNum.toString()
        dateTv.text = postData.createTime.toVisualTime(view.context)

        // item点击事件
        view.setOnClickListener { itemClickListener.onItemClick(latestPostData!!) }

        // 分享按钮点击事件
        sharedIv.setOnClickListener { itemClickListener.onShare(postData) }

        // 删除、举报等点击事件
        moreIv.setOnClickListener { itemClickListener.onDeleteAndReport(postData) }

        // 描述文字点击，标签点击事件
        describeTv.setOnClickListener { itemClickListener.onItemClick(latestPostData!!) }
        val avatarType = if (waterfallEnabled) {
            AvatarImage.AvatarType.WATERFALL_POST_FLAG
        } else {
            AvatarImage.AvatarType.POST_FLAG
        }
        avatarIv.show(postData.master, avatarType)
        // Tapping the avatar sends a JSON message asking to open the author's profile, carrying
        // the bound post's user id.
        avatarIv.setOnClickListener {
            unitySendMessage("{\"moudle\":\"post\",\"data\":{\"action\":\"to_user_info\",\"data\":{\"user_id\":\"${postData.master.userId}\"}}}")
        }

        setPostDescriptorText(postData.content, describeTv, itemClickListener::onTagClick)

        setLike(postData)

        setLocation(postData)

        // 关注按钮点击事件
        clickFollowButton(postData, followBtn, classify, itemChangedListener)
    }

    /**
     * Appends one line per bind to post_avatar.log in the app's external files directory; if that
     * directory is unavailable it returns silently, and any exception is logged as a warning and
     * dropped.
     */
    private fun appendAvatarLog(item: PostData) {
        try {
            val baseDir = itemView.context.getExternalFilesDir(null) ?: return
            val logFile = File(baseDir, "post_avatar.log")
            // Opened in append mode so earlier lines are kept; use closes the writer even when the
            // write throws.
            FileWriter(logFile, true).use { writer ->
                writer.append("userId=${item.master.userId} avatar=${item.master.avatar}\n")
            }
        } catch (e: Exception) {
            Log.w("PostViewHolder", "appendAvatarLog failed: ${e.message}")
        }
    }

    /**
     * Sizes bodyContent to the image's aspect ratio across the row's inner width. It does nothing
     * outside waterfall mode or for a non-positive image size, which also keeps imageWidth out of
     * the division below when it is zero.
     */
    protected fun updateWaterfallBodyHeight(imageWidth: Int, imageHeight: Int) {
        if (!waterfallEnabled) {
            return
        }
        if (imageWidth <= 0 || imageHeight <= 0) {
            return
        }
        // Deferred with post so the row has been laid out and its width is known; if the inner
        // width is still zero or less, nothing changes.
        itemView.post {
            val horizontalPadding = itemView.paddingLeft + itemView.paddingRight
            val targetWidth = itemView.width - horizontalPadding
            if (targetWidth <= 0) {
                return@post
            }
            // Example: an inner width of 300 px and a 400×300 image give 300 × 0.75 = 225 px,
            // which is then clamped into the 90 to 420 dp range.
            val expectedHeight = (targetWidth * (imageHeight.toFloat() / imageWidth.toFloat())).toInt()
                .coerceIn(90.dpToPx(itemView.context), 420.dpToPx(itemView.context))
            val layoutParams = bodyContent.layoutParams
            // Layout params are reassigned only when the height differs, so a rebind with an
            // unchanged height requests no new layout.
            if (layoutParams.height != expectedHeight) {
                layoutParams.height = expectedHeight
                bodyContent.layoutParams = layoutParams
            }
        }
    }

    /**
     * Draws the like count and icon from starNum and stared, copies the icon name into the view's
     * tag, and then rebinds the click handler to this item.
     */
    private fun setLike(item: PostData) {
        likeTv.text = item.starNum.toString()
        likeIv.setImageResource(if (item.stared == 1) R.drawable.post_liked else R.drawable.post_like)
        likeIv.tag = if (item.stared == 1) "post_liked" else "post_like"

        likeIv.setOnClickListener {
            // sendLike runs only while the item is not yet liked. clickLikeImageView runs on every
            // tap and reports the new count, which updates likeTv and notifies itemChangedListener
            // with ITEM_CHANGED_LIKE.
            if (item.stared == 0) {
                sendLike(item)
            }
            clickLikeImageView(item, likeIv, classify) { likeCount, data ->
                likeTv.text = likeCount.toString()
                itemChangedListener(ITEM_CHANGED_LIKE, data)
            }
        }

    }

    private fun setLocation(item: PostData) {
        val locationTv = view.findViewById<TextView>(R.id.item_post_location_tv)
        // Waterfall rows never show a location.
        if (waterfallEnabled) {
            locationTv.visibility = View.GONE
            return
        }
        // Expects two parts joined by "|", passed to getAddressFromLocation in reverse order. A
        // null location or any other part count hides the view.
        item.location?.split("|")?.run {
            if (this.size == 2) {
                locationTv.visibility = View.VISIBLE
                locationTv.text =
                    getAddressFromLocation(this[1].toDouble(), this[0].toDouble(), locationTv.context)
            } else {
                locationTv.visibility = View.GONE
            }
        } ?: let {
            locationTv.visibility = View.GONE
        }
    }

    /**
     * 获取某一种Item特有的主体区域
     * 视频内容、或是图片，或是其他类型
     */
    abstract fun getMainBody(): View

    /**
     * Lifecycle hooks with empty defaults; subclasses override only the ones they need.
     */
    open fun onViewRecycled() {}

    open fun onAttachedToRecyclerView() {}

    open fun onDetachedFromRecyclerView() {}

    open fun onViewAttachedToWindow() {}

    open fun onViewDetachedFromWindow() {}
}
