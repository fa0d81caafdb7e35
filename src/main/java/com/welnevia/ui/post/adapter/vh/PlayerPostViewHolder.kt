package com.welnevia.ui.post.adapter.vh

import android.view.LayoutInflater
import android.view.View
import androidx.media3.ui.PlayerView
import com.lorritix.videoflow.R
import com.welnevia.ui.post.adapter.PostItemClickListener
import com.welnevia.ui.post.fragment.setPlayerViewNetworkCover
import com.welnevia.ui.post.fragment.viewmodel.PostViewModel
import com.welnevia.ui.post.media3.ExoPlayerWrapper
import com.welnevia.ui.post.model.PostData
import com.welnevia.ui.post.net.albumUrl
import com.selteto.common.SDKLog

/**
 * Private, so it does not clash with other top-level TAGs in this package.
 */
private const val TAG = "PlayerPostViewHolder"

/**
 * Video card: the body is a PlayerView with the video's cover, played by the adapter
 * when the card is the topmost visible one. A tap on the body opens the video flow.
 */
class PlayerPostViewHolder(
    view: View,
    postViewModel: PostViewModel,
    classify: String,
    itemClickListener: PostItemClickListener,
    waterfallEnabled: Boolean
) : PostViewHolder(view, postViewModel, classify, itemClickListener, waterfallEnabled) {

    private var exoPlayerWrapper: ExoPlayerWrapper? = null

    /**
     * Reading this builds the player when none is held (as VideoFlowVH does), so a released
     * holder gets a fresh one on its next bind.
     */
    val exoPlayer: ExoPlayerWrapper?
        get() {
            init()
            return exoPlayerWrapper
        }

    private fun init() {
        if (exoPlayerWrapper == null) {
            exoPlayerWrapper = ExoPlayerWrapper(postViewModel, view.context).create()
        }
    }

    override fun getMainBody(): View {
        // Called from PostViewHolder's init: only the base class's fields are set here.
        val layoutId = if (waterfallEnabled) R.layout.item_post_body_player_waterfall else R.layout.item_post_body_player
        return LayoutInflater.from(view.context).inflate(layoutId, bodyContent, false)
    }

    override fun bindData(postData: PostData) {
        super.bindData(postData)
        val playerView = bodyContent.findViewById<PlayerView>(R.id.item_post_player)
        exoPlayer?.setPlayer(playerView)
        setPlayerViewNetworkCover(postData, playerView)
        exoPlayerWrapper?.setUrl(view.context, albumUrl + postData.albumUrl)
        bodyContent.findViewById<View>(R.id.item_post_player_parent).setOnClickListener {
            itemClickListener.onImageClick(latestPostData!!, 0)
        }
    }

    override fun onViewAttachedToWindow() {
        exoPlayerWrapper?.preload()
    }

    override fun onViewDetachedFromWindow() {
        exoPlayerWrapper?.pause()
    }

    override fun onViewRecycled() {
        release()
    }

    fun release() {
        SDKLog.i(TAG, "release: $exoPlayerWrapper")
        exoPlayerWrapper?.release()
        exoPlayerWrapper = null
    }
}
