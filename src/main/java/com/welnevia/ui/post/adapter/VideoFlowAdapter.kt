/*
 * Runs a vertical feed of video posts in a RecyclerView, with one player, author, tagged
 * description and like, comment, share and follow controls per row. Rows are filled from dataList
 * in the payload form of onBindViewHolder, which either updates only the comment count or does a
 * full bind. A full bind wires the listeners and hands the post's URL to the holder's
 * ExoPlayerWrapper. Wrappers are tracked in exoPlayerList; heap-pressure cleanup can release
 * off-screen ones and mark them in releasedPlayers, and the holder's init swaps any such wrapper
 * for a fresh one. Attaching a row plays its player, detaching pauses it, and recycling releases
 * it; visibility lookups need the RecyclerView captured in onAttachedToRecyclerView.
 */
package com.welnevia.ui.post.adapter

import com.selteto.common.ui.showToast
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorritix.videoflow.R
import com.welnevia.gateway.GatewayManager
import com.welnevia.ui.SharedFragment
import com.welnevia.ui.post.ExpandTextView
import com.welnevia.ui.post.dpToPx
import com.welnevia.ui.post.sendEvent
import com.welnevia.ui.post.sendLike
import com.welnevia.ui.post.showToast
import com.welnevia.ui.post.unitySendMessage
import com.welnevia.ui.post.fragment.AvatarImage
import com.welnevia.ui.post.fragment.setPlayerViewNetworkCover
import com.welnevia.ui.post.fragment.viewmodel.PostViewModel
import com.welnevia.ui.post.media3.ExoPlayerWrapper
import com.welnevia.ui.post.model.PostData
import com.welnevia.ui.post.model.PostStar
import com.welnevia.ui.post.net.albumUrl
import com.welnevia.ui.post.net.circlePostStar
import com.welnevia.ui.post.net.friendFollow
import com.welnevia.widget.CircularProgressView
import com.google.gson.Gson
import com.selteto.common.SDKLog
import com.selteto.common.net.netRequest
import com.selteto.common.net.onError
import com.selteto.common.net.onSuccess
import com.selteto.common.ui.showFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VideoFlowAdapter(val postViewModel: PostViewModel) :
    RecyclerView.Adapter<VideoFlowAdapter.VideoFlowVH>() {
    /**
     * Adapter positions index straight into this list. Follow, like and comment sync mutate its
     * PostData objects in place.
     */
    private val dataList: MutableList<PostData> = mutableListOf()
    var clickComment: (PostData) -> Unit = {}
    /**
     * Called from onBindViewHolder when exactly ten items remain after the bound position.
     */
    var loadNextPager: () -> Unit = {}
    var clickTag: (String) -> Unit = {}

    /**
     * Wrappers held by fully bound holders. Entries are added on full bind and removed on recycle
     * or memory cleanup, and release() walks the whole list.
     */
    private val exoPlayerList = ArrayList<ExoPlayerWrapper>()
    private var recyclerView: RecyclerView? = null
    private val maxPlayerCount = 3
    /**
     * Wrappers released by cleanupInvisiblePlayers while a holder may still point at them.
     * VideoFlowVH.init removes a holder's entry and builds a replacement.
     */
    private val releasedPlayers = HashSet<ExoPlayerWrapper>()

    /**
     * The recycled holder's wrapper leaves tracking and is released, which nulls it. The next
     * exoPlayer read calls init and creates a new one.
     */
    override fun onViewRecycled(holder: VideoFlowVH) {
        super.onViewRecycled(holder)
        holder.exoPlayer?.let {
            exoPlayerList.remove(it)
            holder.release()
        }
        checkMemoryPressure()
    }

    private fun checkMemoryPressure() {
        val runtime = Runtime.getRuntime()
        // Used heap over max heap, e.g. total 200 MB with 40 MB free against a 256 MB max gives
        // 160/256 = 0.625, so no cleanup; 210 MB used gives about 0.82 and triggers it.
        val memoryUsageRatio = (runtime.totalMemory() - runtime.freeMemory()).toFloat() / runtime.maxMemory()
        if (memoryUsageRatio > 0.8f) {
            cleanupInvisiblePlayers()
        }
    }

    /**
     * Releases every tracked wrapper not held by a visible holder. Reading holder.exoPlayer runs
     * init, so a visible holder with no wrapper gets one during the check.
     */
    private fun cleanupInvisiblePlayers() {
        val visibleHolders = getVisibleViewHolders()
        // With no attached RecyclerView, visibleHolders is null, the elvis yields true, and every
        // tracked wrapper is released.
        exoPlayerList.removeAll { player ->
            val shouldRelease = visibleHolders?.none { holder ->
                (holder as? VideoFlowVH)?.exoPlayer == player
            } ?: true
            if (shouldRelease) {
                player.release()
                // The owning holder may still hold this reference; marking it lets that holder's
                // init discard it instead of reusing a released player.
                releasedPlayers.add(player)
            }
            shouldRelease
        }
    }

    /**
     * Appends without any notify call, so the adapter is not told about the new rows here.
     */
    fun setDataList(dataList: List<PostData>) {
        this.dataList.addAll(dataList)
    }

    /**
     * Inserts at the end, e.g. 20 existing items plus 10 new notifies positions 20 through 29.
     */
    fun insertData(list: List<PostData>) {
        val start = dataList.size
        dataList.addAll(start, list)
        notifyItemRangeInserted(start, list.size)
    }

    /**
     * Out-of-range positions give null instead of throwing.
     */
    fun getItem(position: Int): PostData? {
        return dataList.getOrNull(position)
    }

    /**
     * 处理关注事件
     */
    fun syncFollowToNative(userId: String, isFollow: Boolean) {
        // Position of a visible row that was already updated directly, so it is not rebound below.
        // If several visible rows share the user, only the last one is kept.
        var currentPos = -1

        getVisibleViewHolders()?.forEach { viewHolder ->
            viewHolder as VideoFlowVH
            // 同步可见item关注状态
            if (userId == viewHolder.postData?.master?.userId) {
                viewHolder.userFollowIv.visibility = if (isFollow) View.GONE else View.VISIBLE
                currentPos = viewHolder.layoutPosition
            }
        }

        // 同步其他item关注状态
        dataList.forEachIndexed { i, postInfo ->
            if (userId == postInfo.master.userId) {
                // Every matching post is updated in the data, including the visible row that is
                // skipped for notify.
                postInfo.master.follow = if (isFollow) 1 else 0
                if (currentPos != i) {
                    notifyItemChanged(i)
                }
            }
        }
    }

    fun updateCommentCount() {
        // The first visible position is taken as the current post. With no RecyclerView, nothing
        // visible or no holder at that position, the result is null and nothing changes.
        val currentPos = getVisibleViewHolders()?.get(0)?.layoutPosition
        currentPos?.let {
            val currentPostData = dataList[it]
            currentPostData.commentNum++
            val payloads = listOf("commentNum")
            // The "commentNum" payload routes to partRefresh, so only the count text changes and
            // the player is not rebound.
            notifyItemChanged(it, payloads)

            // The same post can appear more than once in the feed. For example, row 3 going from 5
            // to 6 comments also sets row 8 with the same postId to 6.
            dataList.forEachIndexed { i, postData ->
                if (currentPos != i && postData.postId == currentPostData.postId) {
                    postData.commentNum = currentPostData.commentNum
                    notifyItemChanged(i, payloads)
                }
            }
        }

    }

    /**
     * Visible holders release through their own release, which also drops the listener and nulls
     * the field. Then every tracked wrapper is released.
     */
    fun release() {
        getVisibleViewHolders()?.forEach {
            (it as VideoFlowVH).release()
        }
        exoPlayerList.forEach {
            it.release()
        }
    }

    /**
     * Styles a #tag span with the given color and a transparent background, and hands the tag
     * text, including '#', to clickTag on tap.
     */
    class MyClickableSpan(val tag: String, val color: Int, val clickTag: (String) -> Unit) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
            super.updateDrawState(ds)
            // Cleared again because ClickableSpan.updateDrawState turns underline on and applies
            // the link color.
            ds.isUnderlineText = false
            ds.color = color
            ds.bgColor = Color.TRANSPARENT
        }

        override fun onClick(widget: View) {
            Log.e("VideoFlowAdapter", "onClick: $tag")
            clickTag.invoke(tag)
        }

    }

    /**
     * Owns one ExoPlayerWrapper created lazily by init. Every read of exoPlayer calls init first,
     * so reading it replaces a wrapper marked as released.
     */
    inner class VideoFlowVH(val view: View) : RecyclerView.ViewHolder(view) {
        val descriptorMaxLine = 10
        /**
         * Collapsed line count passed to the description view.
         */
        val descriptorDefaultLine = 4
        var postData: PostData? = null
        private var exoPlayerWrapper: ExoPlayerWrapper? = null
        /**
         * Pending like request. A new tap cancels it so only the latest request updates the row.
         */
        private var circlePostStarJob: Job? = null

        val containerView: PlayerView = view.findViewById(R.id.player_view_fl) // 视频容器
        val describeTv: ExpandTextView = view.findViewById(R.id.video_flow_describe) // 描述
        val userFollowIv: ImageView = view.findViewById(R.id.video_flow_icon_follow) // 用户关注
        private val videoFlowIcon: AvatarImage = view.findViewById(R.id.video_flow_icon) // 用户icon
        private val userNameTv: TextView = view.findViewById(R.id.video_user_name) // 用户昵称
        private val likeIv: ImageView = view.findViewById(R.id.video_flow_like) // 点赞
        private val likeCountTv: TextView = view.findViewById(R.id.video_flow_like_count) // 点赞量
        private val commentIv: ImageView = view.findViewById(R.id.video_flow_comment) // 评论
        private val commentShareIv: ImageView = view.findViewById(R.id.video_flow_share) // 分享
        private val commentCountTv: TextView = view.findViewById(R.id.video_flow_comment_count) // 评论量
        private val shareCountTv: TextView = view.findViewById(R.id.video_flow_share_count) // 分享量
        private val progressBar: CircularProgressView = view.findViewById(R.id.video_flow_pb) // 进度条

        /**
         * Hides the loading spinner that bindData shows once playback actually starts.
         */
        private val playerListener = object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) {
                    progressBar.visibility = View.GONE
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                val cause = error.cause
                if (cause is HttpDataSource.HttpDataSourceException) {
                    if (cause is HttpDataSource.InvalidResponseCodeException) {
                        // 无效http代码，暂不提示信息
                    } else {
                        // 没网络
                    }
                }
            }
        }

        /**
         * Since init fills a null field, the getter returns a wrapper after running it.
         */
        val exoPlayer: ExoPlayerWrapper?
            get() {
                SDKLog.i("VideoFlowAdapter", "getExoPlayer: $exoPlayerWrapper")
                init()
                return exoPlayerWrapper
            }

        init {
            init()
        }

        fun init() {
            // remove returns true only for a wrapper freed by memory cleanup, and it consumes that
            // mark so the swap happens once.
            if (exoPlayerWrapper?.let { releasedPlayers.remove(it) } == true) {
                exoPlayerWrapper = null
            }
            if (exoPlayerWrapper == null) {
                exoPlayerWrapper = ExoPlayerWrapper(postViewModel, view.context)
                exoPlayerWrapper?.create()

                // Removing before adding keeps the listener registered at most once.
                exoPlayerWrapper?.removeListener(playerListener)
                exoPlayerWrapper?.addListener(playerListener)
            }
        }

        /**
         * Reads only the first payload and expects it to be a List, as sent by updateCommentCount.
         * Keys other than "commentNum" are ignored.
         */
        fun partRefresh(postData: PostData, payloads: MutableList<Any>) {
            this.postData = postData
            (payloads[0] as List<*>).forEach {
                if (it == "commentNum") {
                    commentCountTv.text = postData.commentNum.toString()
                }
            }
        }

        fun bindData(videoItem: PostData, position: Int) {
            postData = videoItem
            // Shown on every full bind and hidden by playerListener when playback starts.
            progressBar.visibility = View.VISIBLE
            // 绑定交互信息
            likeCountTv.text = videoItem.starNum.toString()
            commentCountTv.text = videoItem.commentNum.toString()
            shareCountTv.text = videoItem.forwardNum.toString()
            userNameTv.text = videoItem.master.nickname
            videoFlowIcon.setOnClickListener {
                // 跳转用户界面
                unitySendMessage("{\"moudle\":\"post\",\"data\":{\"action\":\"to_user_info\",\"data\":{\"user_id\":\"${videoItem.master.userId}\"}}}")
            }

            // Only posts with source 10 show the same-style button. Other rows hide it because
            // recycled views may still show it.
            if (videoItem.source == 10) {
                val toSameStyleButton = view.findViewById<Button>(R.id.video_flow_to_same_style)
                toSameStyleButton.visibility = View.VISIBLE
                toSameStyleButton.setOnClickListener {
                    // 跳转同款
                    unitySendMessage(
                        "{\"moudle\":\"post\"," +
                                "\"data\":" +
                                "{\"action\":\"to_same_style\"," +
                                "\"data\":" +
                                "{\"post_id\":\"${videoItem.postId}\"," +
                                " \"source\":\"${videoItem.source}\", " +
                                "\"extend\":\"${videoItem.extend}\", " +
                                "\"show_file\":\"${videoItem.showFile}\", " +
                                "\"type\":\"${videoItem.type}\"" +
                                "}}}"
                    )
                }
            } else {
                view.findViewById<Button>(R.id.video_flow_to_same_style).visibility = View.GONE
            }

            // 关注
            val follow = videoItem.master.follow
            val userInfo = GatewayManager.getInstance().mMassUserInfo
            // Follow values 1 and 3 count as followed, and the logged-in user's own posts never
            // show the follow button.
            if (follow == 1
                || follow == 3
                || (userInfo != null && videoItem.master.userId == userInfo.userId)
            ) {
                userFollowIv.visibility = View.GONE
            } else {
                userFollowIv.visibility = View.VISIBLE
                // Updates optimistically by hiding the button, setting follow to 1 and publishing
                // to the view model before the request. The saved follow value allows a rollback.
                userFollowIv.setOnClickListener {
                    // 请求服务器follow接口
                    postData?.let { postData ->
                        sendEvent("follow", postData)
                    }
                    userFollowIv.visibility = View.GONE
                    videoItem.master.follow = 1
                    postViewModel.setInteractionPostData(videoItem)

                    (userFollowIv.context as ComponentActivity).lifecycleScope.launch {
                        netRequest {
                            friendFollow(videoItem.master.userId)
                        }.onError { code, msg ->
                            if (code != 110042) {
                                showToast(userFollowIv.context, R.string.video_follow_failure)
                                userFollowIv.visibility = View.VISIBLE
                                videoItem.master.follow = follow
                                postViewModel.setInteractionPostData(videoItem)
                            }
                        }.onSuccess {
                            // Marks every post by this user as followed and notifies each row,
                            // including this one, so they rebind.
                            dataList.forEachIndexed { i, postInfo ->
                                if (videoItem.master.userId == postInfo.master.userId) {
                                    postInfo.master.follow = 1
                                    notifyItemChanged(i)
                                    postViewModel.setInteractionPostData(postInfo)
                                }
                            }
                        }.collect { }
                    }
                }
            }

            // 绑定用户头像
            videoFlowIcon.show(videoItem.master, AvatarImage.AvatarType.POST_FLAG)

            setDescriptorText(videoItem.content, describeTv)

            // 喜欢设置
            likeIv.setImageResource(if (videoItem.stared == 1) {
                R.drawable.video_liked
            } else {
                R.drawable.video_like
            })
            // The tag string mirrors the liked state, and clickLike toggles based on it rather
            // than on stared.
            likeIv.tag = if (videoItem.stared == 1) {
                "video_liked"
            } else {
                "video_like"
            }
            likeIv.setOnClickListener {
                sendEvent("like", videoItem)
                // sendLike fires only when the post is not yet liked, but clickLike toggles in
                // both cases.
                if (videoItem.stared == 0) {
                    sendLike(videoItem)
                }

                clickLike(videoItem, likeIv)
            }

            // 评论
            commentIv.setOnClickListener {
                clickComment.invoke(videoItem)
            }

            // 分享
            commentShareIv.setOnClickListener {
                share(commentShareIv.context)
            }

            // 绑定播放器
            exoPlayer?.setPlayer(containerView)
            setPlayerViewNetworkCover(videoItem, containerView)
            // The playable URL is the albumUrl prefix followed by the post's own albumUrl path.
            exoPlayerWrapper?.setUrl(view.context, albumUrl + videoItem.albumUrl)
            // Only the first row or rows inside the visible range preload. Other rows just get the
            // URL.
            if (bindingAdapterPosition == 0 || isItemVisible(position)) {
                exoPlayerWrapper?.preload()
            }
        }

        private fun isItemVisible(position: Int): Boolean {
            // Returns false when no RecyclerView is attached. When nothing is visible both ends
            // are NO_POSITION (-1), so no real position matches.
            val layoutManager = recyclerView?.layoutManager as LinearLayoutManager? ?: return false
            val firstVisible = layoutManager.findFirstVisibleItemPosition()
            val lastVisible = layoutManager.findLastVisibleItemPosition()
            return position in firstVisible..lastVisible
        }

        private fun share(context: Context) {
            postData?.also { postData ->
                sendEvent("shared", postData)

                val gson = Gson()
                // The whole PostData is serialized with Gson and passed to the share fragment. The
                // context must be a FragmentActivity.
                val jsonString = gson.toJson(postData)
                val frag: Fragment = SharedFragment.create(jsonString)
                (context as FragmentActivity).showFragment(R.id.post_base_overlay_content, frag, false)
            }
        }

        // 将以#开头的话题设置为可点击的样式
        private fun setDescriptorText(descriptor: String, textView: ExpandTextView) {
            // A tag runs from '#' to the next '#', space or string end. In "hi #cat #dog", the
            // space at 7 closes "#cat" (3..7), and the end closes "#dog" (8..12).
            val spannableStringBuilder = SpannableStringBuilder(descriptor)
            val clickableColor = textView.resources.getColor(R.color.clickable_color)
            var start = -1
            var endFlag = -1
            for (i in descriptor.indices) {
                val text = descriptor[i]
                if (text == '#') {
                    if (start == -1) {
                        start = i
                    }
                    // For consecutive '#', the tag starts at the last one, so "##a" yields the
                    // span "#a" from index 1.
                    if (endFlag == i - 1) {
                        start = i
                    }
                    endFlag = i
                }
                if (text == '#' || text == ' ' || i + 1 == descriptor.length) {
                    // A lone '#' followed by a space or another '#' gets no span. A one-letter tag
                    // such as "#b" qualifies only at the end of the string.
                    if (start != -1 && (i > start + 1 || (i == start + 1 && i + 1 == descriptor.length && text != ' '))) {
                        // The end is exclusive at i, except at the final index, where i + 1
                        // includes that character.
                        var tempTag = descriptor.substring(start, if ((i == descriptor.length - 1)) i + 1 else i)
                        spannableStringBuilder.setSpan(MyClickableSpan(tempTag, clickableColor, clickTag), start, start + tempTag.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        start = -1
                        endFlag = -1
                    }
                    if (text == '#') {
                        start = i
                    }
                }
            }

            textView.setHighlightColor(textView.resources.getColor(android.R.color.transparent))
            // Collapse width is the screen width minus 76 dp.
            textView.initWidth(itemView.context.resources.displayMetrics.widthPixels - 76.dpToPx(itemView.context))
            textView.setMaxLines(descriptorDefaultLine)
            textView.setHasAnimation(false)
            textView.setCloseInNewLine(false)
            textView.setOpenSuffixColor(clickableColor)
            textView.setCloseSuffixColor(clickableColor)
            textView.setOriginalText(spannableStringBuilder)
        }

        /**
         * Toggles from likeIv.tag and updates the icon and the view model before the request. On
         * error the tag, stared and icon are inverted back.
         */
        private fun clickLike(videoItem: PostData, imageView: ImageView) {
            val currTag: Int
            if (likeIv.tag == "video_like") {
                currTag = R.drawable.video_liked
                likeIv.tag = "video_liked"
                videoItem.stared = 1
            } else {
                currTag = R.drawable.video_like
                likeIv.tag = "video_like"
                videoItem.stared = 0
            }

            postViewModel.setInteractionPostData(videoItem)

            imageView.setImageResource(currTag)

            circlePostStarJob?.cancel()
            circlePostStarJob = (imageView.context as ComponentActivity).lifecycleScope.launch {
                netRequest {
                    circlePostStar(videoItem.postId)
                }.onError { code, msg ->
                    likeIv.tag = if (currTag == R.drawable.video_liked) "video_like" else "video_liked"
                    videoItem.stared = if (currTag == R.drawable.video_liked) 0 else 1
                    likeIv.setImageResource(if (currTag == R.drawable.video_liked) R.drawable.video_like else R.drawable.video_liked)
                    postViewModel.setInteractionPostData(videoItem)
                    showToast(
                        imageView.context,
                        if (code == -1) {
                            // Code -1 shows only the message. Other codes append the code to it.
                            msg.toString()
                        } else {
                            "$msg $code"
                        }
                    )
                }.onSuccess {
                    // On success the server's stared and starNum win, so the count text only
                    // changes here.
                    val postStar = it as PostStar
                    videoItem.stared = postStar.stared
                    likeIv.setImageResource(
                        if (videoItem.stared == 1) {
                            R.drawable.video_liked
                        } else {
                            R.drawable.video_like
                        }
                    )
                    likeCountTv.text = postStar.starNum.toString()
                    videoItem.starNum = postStar.starNum
                    // Copies stared to other entries with the same postId without notifying them,
                    // so their rows show it on their next bind.
                    dataList.forEach { data ->
                        if (data.postId == videoItem.postId) {
                            data.stared = videoItem.stared
                        }
                    }
                    postViewModel.setInteractionPostData(videoItem)
                }.collect { }
            }
        }

        /**
         * The listener is removed before release, and the field is nulled so the next init builds
         * a fresh wrapper.
         */
        fun release() {
            exoPlayerWrapper?.removeListener(playerListener)
            exoPlayerWrapper?.release()
            exoPlayerWrapper = null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoFlowVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_video_flow, parent, false)
        return VideoFlowVH(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The payload overload below calls this through super, so leaving it empty keeps all binding
     * in one place.
     */
    override fun onBindViewHolder(holder: VideoFlowVH, position: Int) {
    }

    override fun onBindViewHolder(holder: VideoFlowVH, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        val videoItem = dataList[position]
        if (payloads.isNotEmpty()) {
            holder.partRefresh(videoItem, payloads)
        } else {
            holder.bindData(videoItem, position)
            // After bindData the getter holds a wrapper. The membership check keeps each wrapper
            // listed once.
            holder.exoPlayer!!.let { if (it !in exoPlayerList) exoPlayerList.add(it) }
        }

        // Fires only at that exact distance, e.g. with 30 items at position 20. Binding that row
        // again fires it again.
        if (dataList.size - position == 10) {
            loadNextPager()
        }
    }

    override fun onViewAttachedToWindow(holder: VideoFlowVH) {
        super.onViewAttachedToWindow(holder)
        // init first, so a wrapper released by memory cleanup while off-screen is replaced before
        // play.
        holder.init()
        holder.exoPlayer?.play()
    }

    override fun onViewDetachedFromWindow(holder: VideoFlowVH) {
        super.onViewDetachedFromWindow(holder)
        // Only pauses; the wrapper is kept until the view is recycled.
        holder.exoPlayer?.pause()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    fun notifyVideoPlayerStatus(pauseVideo: Boolean) {
        getVisibleViewHolders()?.forEach {
            val holder = it as VideoFlowVH
            if (pauseVideo) {
                holder.exoPlayer?.pause()
            } else {
                // Resume runs init first for the same released-wrapper reason as
                // onViewAttachedToWindow.
                holder.init()
                holder.exoPlayer?.play()
            }
        }
    }

    /**
     * Only rows in the visible range change. Other bound holders keep their current container
     * visibility.
     */
    fun isHide(isHide: Boolean) {
        getVisibleViewHolders()?.forEach {
            it as VideoFlowVH
            it.containerView.visibility = if (isHide) View.GONE else View.VISIBLE
        }
    }

    /**
     * Entries are null where no holder is found for a position. The whole result is null when no
     * RecyclerView is attached or nothing is visible, and a layout manager that is not a
     * LinearLayoutManager makes the cast throw.
     */
    private fun getVisibleViewHolders(): List<RecyclerView.ViewHolder?>? {
        val rv = recyclerView ?: return null
        val layoutManager = rv.layoutManager as LinearLayoutManager

        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()

        return if (firstVisible != RecyclerView.NO_POSITION && lastVisible != RecyclerView.NO_POSITION) {
            val holders = ArrayList<RecyclerView.ViewHolder?>()
            for (position in firstVisible..lastVisible) {
                holders.add(rv.findViewHolderForAdapterPosition(position))
            }
            holders
        } else {
            null
        }
    }
}
