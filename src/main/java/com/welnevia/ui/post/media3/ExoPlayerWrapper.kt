/*
 * Wraps one ExoPlayer behind a chainable API whose buffering, renderer and track settings depend
 * on device capability. Calls are expected in the order create, setPlayer, setUrl, then prepare,
 * preload or play. Three flags record creation, preparation and whether a source was set, so
 * repeated create or prepare calls are skipped. Sources come from getMediaSource, which reads
 * through a shared disk cache. PostViewModel hide and destroy signals pause or release the player.
 */
package com.welnevia.ui.post.media3

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultAllocator
import androidx.media3.ui.PlayerView
import com.welnevia.ui.post.fragment.viewmodel.PostViewModel
import com.selteto.common.helper.DeviceHelper

private const val TAG=  "ExoPlayerWrapper"
class ExoPlayerWrapper(
    val postViewModel: PostViewModel,
    val context: Context,
) {

    /**
     * Null before create() and after release(); calls made through ?. then do nothing.
     */
    var exoPlayer: ExoPlayer? = null
    private var isCreate = false
    private var isPrepared = false
    private var isMediaSourceSet = false

    lateinit var mUrl:String

    /**
     * Context must be a FragmentActivity, or these casts throw ClassCastException; the observers
     * follow its lifecycle.
     */
    init {
        val activity = context as FragmentActivity
        postViewModel.getHidePostViewModel().observe(context as LifecycleOwner) {
            if (it) {
                // 暂停
                pause()
            }
        }
        // After a destroy signal, create() must run again before the wrapper can play.
        postViewModel.getDestroyPostViewModel().observe(context as LifecycleOwner) {
            if (it) {
                // 释放
                release()
            }
        }
    }


    /**
     * 创建播放器Player
     */
    fun create(): ExoPlayerWrapper {
        // Repeated calls keep the existing player; release() clears the flag so a new one is
        // built.
        if (!isCreate) {
            // E.g. Android 10 with 8 cores and device level 4 gives true; with 4 cores it is
            // false, since more than 4 are required.
            val isHighPerformance =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                        Runtime.getRuntime().availableProcessors() > 4 && DeviceHelper.judgeDeviceLevel() > 3
            //获取CPU的核心数：Runtime.getRuntime().availableProcessors()
            //构建LoadControl
            val loadControl = DefaultLoadControl.Builder()
                .setAllocator(DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                .setBufferDurationsMs(
                    if (isHighPerformance) 3000 else 2000, // 最小缓冲
                    if (isHighPerformance) 10000 else 6000, // 最大缓冲
                    if (isHighPerformance) 1500 else 1000, // 开始播放前缓冲
                    if (isHighPerformance) 3000 else 2000  // Rebuffer缓冲
                )
                .setPrioritizeTimeOverSizeThresholds(true)
                .setTargetBufferBytes(if (isHighPerformance) 4 * 1024 * 1024 else 2 * 1024 * 1024)
                .build()
            //渲染器工厂
            val renderersFactory = DefaultRenderersFactory(context).apply {
                // Lower-end devices turn off extension renderers and may fall back to another
                // decoder if one fails to initialize.
                if (!isHighPerformance) {
                    setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
                    setEnableDecoderFallback(true)
                }
            }
            //构建轨道
            val trackSelector = DefaultTrackSelector(context).apply {
                // Lower-end devices cap video at 720x1280 and 1.5 Mbps and prefer H.264; other
                // devices keep the selector defaults.
                if (!isHighPerformance) {
                    setParameters(
                        buildUponParameters()
                            .setMaxVideoSize(720, 1280)
                            .setMaxVideoBitrate(1500000)
                            .setForceHighestSupportedBitrate(false)
                            .setPreferredVideoMimeTypes(MimeTypes.VIDEO_H264)
                    )
                }
            }
            //构建ExoPlayer
            exoPlayer = ExoPlayer.Builder(context)
                .setRenderersFactory(renderersFactory)
                .setLoadControl(loadControl)
                .setTrackSelector(trackSelector)
                .build()
                .apply {
                    volume = 1f
                    repeatMode = Player.REPEAT_MODE_ONE
                }
        }
        isCreate = true
        return this
    }


    fun setPlayer(playerView: PlayerView): ExoPlayerWrapper {
        playerView.apply {
            useController = false // 隐藏默认控制器
            player = exoPlayer
        }
        return this
    }


    /**
     * 添加Listener
     */
    fun addListener(listener: Player.Listener) {
        exoPlayer?.addListener(listener)
    }

    /**
     * 移除Listener
     */
    fun removeListener(listener: Player.Listener) {
        exoPlayer?.removeListener(listener)
    }


    /**
     * 设置播放地址
     * @param context
     * @param url
     */
    fun setUrl(context: Context, url: String): ExoPlayerWrapper {
        Log.e(TAG, "setUrl: $url")
        mUrl = url

        val mediaItem = MediaItem.Builder()
            .setUri(url)         // 视频资源链接
            .setMediaId(url)     // 唯一标识
            .build()

        // Each call builds a new source over the shared cache, and setMediaSource replaces the
        // player's current one.
        val mediaSource = getMediaSource(context, mediaItem)
        exoPlayer?.setMediaSource(mediaSource)
        isMediaSourceSet = true
        return this
    }

    /**
     * 准备
     */
    fun prepare(): ExoPlayerWrapper {
        // Before setUrl this does nothing; isPrepared stops a second prepare() of the same source.
        if (!isPrepared && isMediaSourceSet) {
            exoPlayer?.prepare()
            isPrepared = true
        }
        return this
    }

    /**
     * 播放
     */
    fun play(): ExoPlayerWrapper {
        Log.e(TAG, "play: ")
        // With no source set, prepare() is skipped and play() only marks the player to start once
        // it is ready.
        if (!isPrepared) {
            prepare()
        }
        exoPlayer?.play()
        return this
    }

    /**
     * 预加载：仅加载缓冲，不开始播放
     */
    fun preload(): ExoPlayerWrapper {
        // Loading starts here, but playback waits for play() because nothing here sets
        // playWhenReady.
        if (!isPrepared && isMediaSourceSet) {
            prepare() // 底层自动加载缓冲数据
        }
        return this
    }

    /**
     * 暂停
     */
    fun pause(): ExoPlayerWrapper {
        Log.e(TAG, "pause: ")
        exoPlayer?.pause()
        return this
    }


    /**
     * 释放播放器，回收播放器内存
     */
    fun release() {
        Log.e(TAG, "release: ")
        exoPlayer?.release()
        // Clearing the reference and the flags lets a later create() build a fresh player.
        exoPlayer = null
        isCreate = false
        isPrepared = false
        isMediaSourceSet = false
    }

}
