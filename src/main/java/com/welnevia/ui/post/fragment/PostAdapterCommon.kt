/*
 * Shared helpers for post list items: an optimistic like toggle reconciled with the server reply,
 * a follow button, clickable '#' tags in a collapsible description, a confirm dialog that sends a
 * same-scene shoot message to Unity, and a network cover for a video player. The like and follow
 * requests run in the lifecycleScope of the view's context, so that context must be a
 * ComponentActivity or the cast throws. The like helper keeps its in-flight job and post id in
 * top-level state, so a new like on the same post as the last request cancels that request.
 * Results are written back into the given PostData and reported through the caller's listener.
 */
package com.welnevia.ui.post.fragment

import com.selteto.common.ui.showToast
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.ui.PlayerView
import com.lorritix.videoflow.R
import com.welnevia.R as SDKR
import com.welnevia.gateway.GatewayManager
import com.welnevia.ui.BambooDialog
import com.welnevia.ui.post.ExpandTextView
import com.welnevia.ui.post.dpToPx
import com.welnevia.ui.post.sendEvent
import com.welnevia.ui.post.showToast
import com.welnevia.ui.post.unitySendMessage
import com.welnevia.ui.post.adapter.VideoFlowAdapter
import com.welnevia.ui.post.model.PostData
import com.welnevia.ui.post.model.PostStar
import com.welnevia.ui.post.net.circlePostStar
import com.welnevia.ui.post.net.friendFollow
import com.welnevia.ui.post.net.getAlbumUrl
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.selteto.common.Common
import com.selteto.common.SDKLog
import com.selteto.common.net.netRequest
import com.selteto.common.net.onError
import com.selteto.common.net.onSuccess
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private const val TAG = "PostAdapterCommon"

/**
 * When the follow request fails with this code, the follow is treated as done and the author is
 * marked follow = 3.
 */
private const val CODE_ALREADY_MUTUAL_FOLLOW = 110043

// 当前进行中的点赞请求
var circlePostStarJob: Job? = null
/**
 * Post id of the most recent like request; it decides whether a new tap cancels circlePostStarJob.
 */
private var circlePostStarPostId: Any? = null

/**
 * 点赞
 */
fun clickLikeImageView(
    videoItem: PostData,
    imageView: ImageView,
    classify: String,
    clickLikeListener: (Int, PostData) -> Unit
) {
    sendEvent("like", videoItem, classify = classify)
    // The tag and stared value are saved before the toggle so onError can restore both.
    val oldTag = imageView.tag
    val oldStared = videoItem.stared
    // The view tag, not stared, picks the direction: "post_like" turns the like on, and any other
    // tag, null included, turns it off.
    val resId = if (imageView.tag == "post_like") {
        imageView.tag = "post_liked"
        videoItem.stared = 1
        R.drawable.post_liked
    } else {
        imageView.tag = "post_like"
        videoItem.stared = 0
        R.drawable.post_like
    }
    imageView.setImageResource(resId)

    // Only the latest like request for a post may apply its result, so that post's request still
    // in flight is cancelled first.
    if (circlePostStarPostId == videoItem.postId) circlePostStarJob?.cancel()
    circlePostStarPostId = videoItem.postId
    circlePostStarJob = (imageView.context as ComponentActivity).lifecycleScope.launch {
        netRequest { circlePostStar(videoItem.postId) }
            .onError { errorCode, errorMsg ->
                videoItem.stared = oldStared
                imageView.tag = oldTag
                imageView.setImageResource(if (oldTag == "post_like") R.drawable.post_like else R.drawable.post_liked)
                // An error code of -1 shows only the message; any other code is appended, e.g.
                // "failed 500".
                showToast(
                    imageView.context,
                    if (errorCode == -1) errorMsg.toString() else "$errorMsg $errorCode"
                )
            }
            .onSuccess {
                // The server's stared and starNum replace the optimistic values, and the listener
                // gets the new count.
                val star = it as PostStar
                videoItem.stared = star.stared
                imageView.setImageResource(if (star.stared == 1) R.drawable.post_liked else R.drawable.post_like)
                videoItem.starNum = star.starNum
                clickLikeListener(star.starNum, videoItem)
            }
            .collect { }
    }
}

/**
 * 点击关注
 */
fun clickFollowButton(
    videoItem: PostData,
    followBtn: Button,
    classify: String,
    itemChangedListener: (Int, PostData) -> Unit
) {
    val follow = videoItem.master.follow
    val userId = GatewayManager.getInstance().mMassUserInfo.userId
    // The button is shown only when follow is neither 1 nor 3 and the author is not the signed-in
    // user; otherwise it is hidden and no click listener is set.
    if (follow != 1 && follow != 3 && videoItem.master.userId != userId) {
        followBtn.visibility = View.VISIBLE
    } else {
        followBtn.visibility = View.GONE
        return
    }

    //关注
    followBtn.setOnClickListener {
        // Read again at click time, because follow may have changed since the item was bound.
        val follow = videoItem.master.follow
        //埋点
        sendEvent("follow", videoItem, classify = classify)

        // Hidden at once so repeat taps can't send more requests; a failure makes it visible
        // again.
        followBtn.visibility = View.GONE
        (followBtn.context as ComponentActivity).lifecycleScope.launch {
            netRequest {
                friendFollow(userId = videoItem.master.userId)
            }.onError { code, msg ->
                if (code == CODE_ALREADY_MUTUAL_FOLLOW) {
                    showToast(followBtn.context, R.string.video_followed)
                    videoItem.master.follow = 3
                    followBtn.visibility = View.GONE
                    itemChangedListener(1, videoItem)
                } else {
                    showToast(followBtn.context, R.string.video_follow_failure)
                    followBtn.visibility = View.VISIBLE
                }
            }.onSuccess {
                showToast(followBtn.context, R.string.video_followed)
                // A follow of 2 becomes 3, any other value becomes 1.
                videoItem.master.follow = if (follow == 2) 3 else 1
                itemChangedListener(1, videoItem)
            }.collect { }
        }
    }
}

/**
 * 展开文字
 */
fun setPostDescriptorText(
    descriptor: String,
    textView: ExpandTextView,
    tagClickListener: (String) -> Unit
) {
    val spannableString = SpannableStringBuilder(descriptor)
    // Holds the index of the last '#'; when it equals index - 1 the '#' marks are back to back,
    // and the later one starts the tag.
    var precedingTagsCount = -1 //目前只处理#之前存在一个# 前面存在超过一个# 则吧后面一个认位标签头
    var startIndex = -1
    val color = textView.resources.getColor(R.color.clickable_color)
    descriptor.forEachIndexed { index, c ->
        if (c == '#') {
            if (startIndex == -1) startIndex = index
            if (precedingTagsCount == index - 1) startIndex = index
            precedingTagsCount = index
        }

        // A '#', a space or the last character ends a pending tag. For "a #cat dog", the '#' at 2
        // sets startIndex, and the space at 6 cuts "#cat" from 2 to 6 as a span.
        if (c == '#' || c == ' ' || index + 1 == descriptor.length) {
            // A '#' with nothing after it, or followed directly by a space or another '#', is not
            // tagged; one character after '#' counts only at the string's end, so "##a" yields
            // "#a".
            if (startIndex != -1 && (index > startIndex + 1 || (index == startIndex + 1 && c != ' ' && c != '#' && index + 1 == descriptor.length))) {
                // At the last character the exclusive end moves one past it so that character is
                // included.
                val endIndex = if (index == descriptor.length - 1) index + 1 else index
                val tagName = descriptor.substring(startIndex, endIndex)
                precedingTagsCount = -1
                spannableString.setSpan(
                    VideoFlowAdapter.MyClickableSpan(tagName, color, tagClickListener),
                    startIndex,
                    startIndex + tagName.length,
                    SPAN_EXCLUSIVE_EXCLUSIVE
                )
                startIndex = -1
            }
            // A '#' that ends one tag also starts the next, so "#a#b" yields "#a" and "#b".
            if (c == '#') startIndex = index
        }
    }
    //设置高亮颜色(即该span被选中时的背景色，以便覆盖默认的颜色)
    textView.highlightColor = textView.resources.getColor(android.R.color.transparent)

    // 以屏幕宽度减去边距作为文字宽度
    textView.initWidth(textView.context.resources.displayMetrics.widthPixels - 76.dpToPx(textView.context))

    // Collapses the text to four lines, and the open and close suffixes use the tag color.
    textView.setMaxLines(4)
    textView.setHasAnimation(false)

    textView.setCloseInNewLine(false)
    //设置展开后缀和关闭后缀的字体颜色
    textView.setOpenSuffixColor(color)
    textView.setCloseSuffixColor(color)

    textView.setOriginalText(spannableString)
}

/**
 * 一键视角拍摄
 */
fun sameSceneClick(context: Context, postData: PostData) {
    val bambooDialog = BambooDialog(context)
    bambooDialog.setTitleText(SDKR.string.bamboo_hint)
    bambooDialog.setContent(R.string.same_scene_dialog_content)
    bambooDialog.setCancelBtn(SDKR.string.bamboo_core_sdk_cancel) {
        bambooDialog.dismiss()
    }
    bambooDialog.setConfirmBtn(SDKR.string.bamboo_core_sdk_confirm) {
        var position = postData.position
        // position and extend are inserted unquoted as JSON objects, so an empty value becomes
        // "{}" to keep the message valid JSON.
        if (position.isNullOrEmpty()) position = "{}"
        var extend = postData.extend
        if (extend.isEmpty()) extend = "{}"
        // post_id, source and type are inserted as quoted strings inside the nested action data.
        unitySendMessage("{\"moudle\":\"post\",\"data\":{\"action\":\"to_scence_photograph\",\"data\":{\"post_id\":\"${postData.postId}\", \"source\":\"${postData.source}\", \"extend\":$extend, \"position\":$position, \"type\":\"${postData.type}\"}}}")
        bambooDialog.dismiss()
    }
    bambooDialog.show()
}

//设置视频网络封面
fun setPlayerViewNetworkCover(postData: PostData, playerView: PlayerView) {
    // The cover URL is the album base URL followed by the post's albumUrlShow path.
    val bucket = getAlbumUrl() + postData.albumUrlShow
    SDKLog.i(TAG, "setPlayerViewNetworkCover $bucket")
    Glide.with(playerView.context)
        .asBitmap()
        .load (bucket)
        .into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                // The loaded bitmap becomes the player's default artwork; nothing is done when a
                // load fails or is cleared.
                val drawable = BitmapDrawable(Common.get().context.resources, resource)
                playerView.setDefaultArtwork(drawable)
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
            }
        })
}
