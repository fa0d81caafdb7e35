package com.welnevia.ui

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.util.Log
import com.welnevia.debug.RoleChooseTrace

/**
 * All mutable state is guarded by this object's monitor. The player callbacks lock the same
 * object, so they cannot interleave with startSequence or stop.
 */
internal object RoleChooseVoicePlayer {
    private const val TAG = "RoleChooseVoicePlayer"

    private const val VOICE_ASSET_DIR = "role_choose_voice"
    private const val VOICE_VOLUME = 0.34f

    private var appContext: Context? = null
    private var mediaPlayer: MediaPlayer? = null
    private var queue: List<String> = emptyList()
    private var currentIndex = 0

    @Synchronized
    fun startSequence(context: Context?, fileNames: List<String>, reason: String = "") {
        if (context == null || fileNames.isEmpty()) return
        // Releases any running player before the queue is replaced. A leftover player's completion
        // callback would otherwise advance the new queue's index.
        stop("restart_sequence")
        // Only the application context is kept, so a finished screen is not held by this
        // long-lived object.
        appContext = context.applicationContext
        queue = fileNames
        currentIndex = 0
        RoleChooseTrace.trace("guide_voice_start", "reason=$reason queue=${queue.joinToString(",")}")
        playCurrent()
    }

    @Synchronized
    fun stop(reason: String = "") {
        queue = emptyList()
        currentIndex = 0
        releasePlayer()
        if (reason.isNotBlank()) {
            RoleChooseTrace.trace("guide_voice_stop", "reason=$reason")
        }
    }

    // Plays the queue entry at currentIndex; missing or broken files are skipped.
    @Synchronized
    private fun playCurrent() {
        val context = appContext ?: return
        // An index past the end ends the sequence, including when every entry was skipped. An
        // empty queue also lands here.
        if (currentIndex !in queue.indices) {
            RoleChooseTrace.trace("guide_voice_finish", "count=${queue.size}")
            stop("queue_finished")
            return
        }
        val fileName = queue[currentIndex]
        val assetPath = "$VOICE_ASSET_DIR/$fileName"
        // Failure paths recurse to the next entry, so the recursion depth is at most the queue
        // size.
        val afd = runCatching { context.assets.openFd(assetPath) }.getOrElse {
            RoleChooseTrace.trace("guide_voice_missing", "index=$currentIndex file=$assetPath msg=${it.message}")
            currentIndex += 1
            playCurrent()
            return
        }
        val player = createPlayer(afd, fileName) ?: run {
            currentIndex += 1
            playCurrent()
            return
        }
        // Assigned before start so the failure path below releases this player.
        mediaPlayer = player
        runCatching {
            player.start()
            RoleChooseTrace.trace("guide_voice_play", "index=$currentIndex file=$fileName")
        }.onFailure {
            RoleChooseTrace.trace("guide_voice_error", "stage=start file=$fileName msg=${it.message}")
            currentIndex += 1
            releasePlayer()
            playCurrent()
        }
    }

    private fun createPlayer(afd: AssetFileDescriptor, fileName: String): MediaPlayer? {
        return try {
            val player = MediaPlayer()
            player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            player.setVolume(VOICE_VOLUME, VOICE_VOLUME)
            player.isLooping = false
            player.setOnCompletionListener {
                // Runs on the player's callback thread, so it needs the same lock as the
                // synchronized methods.
                synchronized(RoleChooseVoicePlayer) {
                    currentIndex += 1
                    releasePlayer()
                    playCurrent()
                }
            }
            player.setOnErrorListener { _, what, extra ->
                synchronized(RoleChooseVoicePlayer) {
                    RoleChooseTrace.trace("guide_voice_error", "stage=onError file=$fileName what=$what extra=$extra")
                    currentIndex += 1
                    releasePlayer()
                    playCurrent()
                }
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener and advance twice.
                true
            }
            player.prepare()
            player
        } catch (t: Throwable) {
            RoleChooseTrace.trace("guide_voice_error", "stage=create file=$fileName msg=${t.message}")
            Log.e(TAG, "createPlayer failed file=$fileName, msg=${t.message}")
            null
        } finally {
            // Closed on every path. MediaPlayer allows closing the descriptor once setDataSource
            // has returned.
            runCatching { afd.close() }
        }
    }

    private fun releasePlayer() {
        val player = mediaPlayer ?: return
        // stop and reset can throw in some player states. Each step is isolated so release still
        // runs.
        runCatching {
            if (player.isPlaying) {
                player.stop()
            }
        }
        runCatching { player.reset() }
        runCatching { player.release() }
        mediaPlayer = null
    }
}
