/*
 * Plays one video at a time full screen over the current activity's content view, and reports to
 * Unity when playback ends. The public play and close methods post to the main looper, so all
 * state here changes on one thread. Every play or close takes a new id from playRequestCounter.
 * Delayed retries and player callbacks keep the id they started with and do nothing once it is
 * stale. The overlay is built on demand and stays invisible until the first frame renders.
 * closeOnMain releases the player, removes the overlay and optionally sends a closed event.
 */
package com.welnevia.ui

import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.welnevia.R
import com.welnevia.Sdk
import com.selteto.common.SDKLog
import com.selteto.common.helper.JSONHelper
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

private const val TAG = "GiftVideoNative"
private const val MODULE_NAME = "gift_video"
private const val EVENT_CLOSED = "gift_video_closed"
/**
 * Together with the delay, the activity is polled at most 20 times, 200 ms apart, which is about 4
 * s.
 */
private const val ACTIVITY_READY_RETRY_MAX = 20
private const val ACTIVITY_READY_RETRY_DELAY_MS = 200L
/**
 * Window during which a repeated play of the same source is dropped.
 */
private const val SAME_SOURCE_DEDUP_MS = 1200L

object GiftVideoOverlayController {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val playRequestCounter = AtomicInteger(0)

    /**
     * Holds the id of the only request whose retries and callbacks may still act. Any other id is
     * treated as superseded.
     */
    @Volatile
    private var activePlayRequestId: Int = 0

    /**
     * Used only for deduplication. A close with clearSource resets it, so the same URL can play
     * again at once.
     */
    private var activeSourceUrl: String? = null
    private var lastPlayRequestAtMs: Long = 0L
    private var currentOrientation: String = "portrait"
    private var systemInsetTopPx: Int = 0
    private var systemInsetRightPx: Int = 0

    private var overlayView: FrameLayout? = null
    private var playerView: PlayerView? = null
    private var closeButton: ImageView? = null
    private var exoPlayer: ExoPlayer? = null
    private var orientationEventListener: OrientationEventListener? = null

    /**
     * The same URL is dropped only if a player exists and the previous accepted request was under
     * 1200 ms ago. For example, an accepted request at 1000 ms drops a repeat at 2100 ms (1100 <
     * 1200) but accepts one at 2300 ms. Dropped requests do not move lastPlayRequestAtMs.
     */
    fun play(videoUrl: String, screenOrientation: String?) {
        mainHandler.post {
            val now = SystemClock.uptimeMillis()
            if (
                videoUrl == activeSourceUrl &&
                now - lastPlayRequestAtMs < SAME_SOURCE_DEDUP_MS &&
                exoPlayer != null
            ) {
                return@post
            }
            lastPlayRequestAtMs = now
            activeSourceUrl = videoUrl
            // A newer play ends the activity-ready retries still pending for an older one.
            activePlayRequestId = playRequestCounter.incrementAndGet()
            playOnMain(videoUrl, screenOrientation, retryCount = 0)
        }
    }

    fun close(notifyUnity: Boolean) {
        mainHandler.post {
            closeOnMain(notifyUnity, clearSource = true)
        }
    }

    /**
     * While no usable activity exists, this reschedules itself with retryCount + 1. The id is
     * captured before scheduling, so a newer play or close ends the chain.
     */
    private fun playOnMain(videoUrl: String, screenOrientation: String?, retryCount: Int) {
        val activity = Sdk.getInstance().fragmentActivity
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            if (retryCount < ACTIVITY_READY_RETRY_MAX) {
                val pendingRequestId = activePlayRequestId
                mainHandler.postDelayed(
                    {
                        if (isRequestActive(pendingRequestId)) {
                            playOnMain(videoUrl, screenOrientation, retryCount + 1)
                        }
                    },
                    ACTIVITY_READY_RETRY_DELAY_MS,
                )
            } else {
                SDKLog.e(TAG, "play ignored: activity not ready after retries")
            }
            return
        }

        // This removes any previous overlay and player without telling Unity. activeSourceUrl is
        // kept so deduplication still applies. closeOnMain also advances the id.
        closeOnMain(
            notifyUnity = false,
            clearSource = false,
        )
        // An explicit "landscape" or "portrait", in any letter case, wins. Anything else falls
        // back to the activity's configuration.
        currentOrientation = normalizeOrientation(screenOrientation) ?: detectOrientationByConfig(activity.resources.configuration.orientation)
        // A fresh id is taken after closeOnMain, because closeOnMain advanced the counter and
        // would otherwise leave this request looking stale.
        val requestId = playRequestCounter.incrementAndGet()
        activePlayRequestId = requestId

        startPlayerByUri(
            playUri = toPlayableUri(videoUrl),
            requestId = requestId,
            sourceTag = videoUrl,
        )
    }

    /**
     * The id is checked again after ensureOverlayReady, since building the overlay runs other
     * code. If the content view is missing, no overlay exists and no player is created.
     */
    private fun startPlayerByUri(playUri: Uri, requestId: Int, sourceTag: String) {
        if (!isRequestActive(requestId)) {
            return
        }
        val activity = Sdk.getInstance().fragmentActivity ?: return
        ensureOverlayReady(activity)
        if (!isRequestActive(requestId)) {
            return
        }
        val overlay = overlayView ?: return
        val player = ExoPlayer.Builder(activity).build().apply {
            repeatMode = Player.REPEAT_MODE_OFF
            volume = 1f
            addListener(object : Player.Listener {
                override fun onRenderedFirstFrame() {
                    // The overlay is created INVISIBLE and is shown only here, so nothing is drawn
                    // before video frames exist.
                    overlay.visibility = View.VISIBLE
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                    // Natural end closes and notifies Unity, but only for the current request. A
                    // replaced player's end is ignored.
                    if (playbackState == Player.STATE_ENDED && isRequestActive(requestId)) {
                        closeOnMain(notifyUnity = true, clearSource = true)
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    SDKLog.e(TAG, "player error: ${error.message}")
                    // The close is posted and the id is checked when it runs, so an error from a
                    // request that was already replaced closes nothing.
                    mainHandler.post {
                        if (isRequestActive(requestId)) {
                            closeOnMain(notifyUnity = true, clearSource = true)
                        }
                    }
                }
            })
        }
        // The player is stored before prepare, so closeOnMain can release it even if playback
        // never starts.
        exoPlayer = player
        playerView?.player = player
        player.setMediaItem(MediaItem.fromUri(playUri))
        player.prepare()
        player.playWhenReady = true
        SDKLog.i(TAG, "start playback source=$sourceTag uri=$playUri")
    }

    private fun closeOnMain(notifyUnity: Boolean, clearSource: Boolean) {
        // Advancing the id first turns any pending retry or listener of the old request into a
        // no-op.
        activePlayRequestId = playRequestCounter.incrementAndGet()
        orientationEventListener?.disable()
        orientationEventListener = null

        val player = exoPlayer
        exoPlayer = null
        // The player is detached from its view before it is stopped and released.
        playerView?.player = null
        playerView = null
        player?.stop()
        player?.clearMediaItems()
        player?.release()

        val overlay = overlayView
        overlayView = null
        closeButton = null
        // The overlay is removed from whatever parent it was added to, which is the activity's
        // content group.
        if (overlay != null && overlay.parent is ViewGroup) {
            (overlay.parent as ViewGroup).removeView(overlay)
        }

        if (notifyUnity) {
            // The payload is {"moudle":"gift_video","data":{"event":"gift_video_closed"}}, built
            // by giftVideoClosedJson.
            NativeInterface.nativeInterface
                .sendDataToUnity(giftVideoClosedJson())
        }
        SDKLog.i(TAG, "close gift video overlay notifyUnity=$notifyUnity")
        if (clearSource) {
            activeSourceUrl = null
        }
    }

    private fun isRequestActive(requestId: Int): Boolean = requestId == activePlayRequestId

    /**
     * Does nothing if an overlay already exists, so one play attaches at most one overlay.
     */
    private fun ensureOverlayReady(activity: FragmentActivity) {
        if (overlayView != null) {
            return
        }
        val contentGroup = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val context = activity

        val root = FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            )
            setBackgroundColor(Color.TRANSPARENT)
            // A clickable root takes the touches itself, so taps do not reach the views under the
            // video.
            isClickable = true
            isFocusable = true
            visibility = View.INVISIBLE
        }

        val player = PlayerView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            )
            useController = false
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            setShutterBackgroundColor(Color.TRANSPARENT)
        }

        val close = ImageView(context).apply {
            setImageResource(R.drawable.outline_close_24)
            setBackgroundColor(Color.parseColor("#59000000"))
            setPadding(dp(activity, 8), dp(activity, 8), dp(activity, 8), dp(activity, 8))
            layoutParams = FrameLayout.LayoutParams(dp(activity, 40), dp(activity, 40)).apply {
                gravity = Gravity.TOP or Gravity.END
            }
            contentDescription = "gift_video_close"
            isClickable = true
            isFocusable = true
            visibility = View.VISIBLE
            setOnClickListener {
                closeOnMain(notifyUnity = true, clearSource = true)
            }
        }

        root.addView(player)
        root.addView(close)

        contentGroup.addView(root)
        overlayView = root
        playerView = player
        closeButton = close
        // Stores the top and right system insets and moves the close button clear of them each
        // time insets are dispatched.
        root.setOnApplyWindowInsetsListener { _, insets ->
            systemInsetTopPx = insets.systemWindowInsetTop
            systemInsetRightPx = insets.systemWindowInsetRight
            updateCloseButtonLayout(currentOrientation)
            insets
        }
        root.requestApplyInsets()
        // Places the button right away using the insets stored so far, before the requested insets
        // arrive.
        updateCloseButtonLayout(currentOrientation)
        startOrientationListener(activity)
    }

    private fun startOrientationListener(activity: FragmentActivity) {
        orientationEventListener?.disable()
        orientationEventListener = object : OrientationEventListener(activity) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }
                // Device degrees 45–134 and 225–314 count as landscape. For example, 90 gives
                // landscape, while 30 and 315 give portrait.
                val nextOrientation = if ((orientation in 45..134) || (orientation in 225..314)) {
                    "landscape"
                } else {
                    "portrait"
                }
                // The layout is updated only when the bucket changes. updateCloseButtonLayout
                // records the new orientation, so later readings in the same bucket are skipped.
                if (nextOrientation != currentOrientation) {
                    updateCloseButtonLayout(nextOrientation)
                }
            }
        }.apply {
            if (canDetectOrientation()) {
                enable()
            }
        }
    }

    private fun updateCloseButtonLayout(orientation: String) {
        // The orientation is recorded before the null checks, so it is kept even when no button
        // exists yet.
        currentOrientation = orientation
        val button = closeButton ?: return
        val activity = Sdk.getInstance().fragmentActivity ?: return
        updateVideoResizeMode()
        // For example, at density 2.625 with a 63 px top inset, portrait gives 63 + 42 = 105 px
        // and landscape gives 63 + 21 = 84 px.
        val topMargin = systemInsetTopPx + if (orientation == "landscape") {
            dp(activity, 8)
        } else {
            dp(activity, 16)
        }
        val rightMargin = systemInsetRightPx + dp(activity, 16)
        (button.layoutParams as? FrameLayout.LayoutParams)?.apply {
            gravity = Gravity.TOP or Gravity.END
            this.topMargin = topMargin
            this.rightMargin = rightMargin
            // Assigning the changed params back to the button makes it lay out again.
            button.layoutParams = this
        }
    }

    private fun updateVideoResizeMode() {
        val player = playerView ?: return
        // ZOOM fills the view and crops the video, whatever the orientation.
        player.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    }

    private fun detectOrientationByConfig(configurationOrientation: Int): String {
        return if (configurationOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            "landscape"
        } else {
            "portrait"
        }
    }

    private fun normalizeOrientation(orientation: String?): String? {
        return when (orientation?.lowercase()) {
            "landscape" -> "landscape"
            "portrait" -> "portrait"
            else -> null
        }
    }

    private fun toPlayableUri(videoUrl: String): Uri {
        // A path starting with "/" becomes a file URI. Anything else is parsed as is, so it must
        // already carry a scheme.
        return if (videoUrl.startsWith("/")) {
            Uri.fromFile(File(videoUrl))
        } else {
            Uri.parse(videoUrl)
        }
    }

    private fun dp(activity: FragmentActivity, value: Int): Int {
        val density = activity.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 8 dp at density
        // 1.33 gives 10.64 + 0.5 = 11.14, which becomes 11 px.
        return (value * density + 0.5f).toInt()
    }

    private fun giftVideoClosedJson(): String {
        val data = JSONHelper().put("event", EVENT_CLOSED)
        return JSONHelper()
            .put("moudle", MODULE_NAME)
            .put("data", data.jsonObject())
            .toString()
    }
}
