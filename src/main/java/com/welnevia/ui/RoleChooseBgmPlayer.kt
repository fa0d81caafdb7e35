/*
 * Plays role-choose background music through one cached MediaPlayer, with start and stop
 * serialized on the object's lock. start reuses the cached player or caches whatever createPlayer
 * returns and stops early on null, which happens on every call because createPlayer returns null;
 * stop halts playback and releases the player.
 */
package com.welnevia.ui

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import com.welnevia.debug.RoleChooseTrace

/**
 * Background music for the role-choose screen; player creation is currently disabled.
 */
object RoleChooseBgmPlayer {

    private const val TAG = "RoleChooseBgmPlayer"
    private const val BGM_VOLUME = 0.20f

    private var mediaPlayer: MediaPlayer? = null

    fun start(context: Context?, reason: String = "") {
        synchronized(this) {
            val appContext = context ?: return
            val player = mediaPlayer ?: createPlayer(appContext.applicationContext)
                .also { mediaPlayer = it }
                ?: return
            if (player.isPlaying) {
                return
            }
            try {
                player.start()
                RoleChooseTrace.trace("guide_bgm_start", "reason=${reason}")
            } catch (error: Throwable) {
                Log.e(TAG, "start failed: ${error.message}")
                RoleChooseTrace.trace(
                    "guide_bgm_error",
                    "stage=start reason=${reason} msg=${error.message}"
                )
                // Clearing mediaPlayer after a failed start makes the next start create a fresh
                // player.
                releaseInternal("start_failed")
            }
        }
    }

    fun stop(reason: String = "") {
        synchronized(this) {
            val player = mediaPlayer ?: return
            // Stopping is wrapped so an exception here cannot skip the release below.
            runCatching {
                if (player.isPlaying) {
                    player.stop()
                }
            }
            // A blank reason becomes stop so the release is still logged, while the trace keeps
            // the reason as given.
            releaseInternal(reason.ifBlank { "stop" })
            RoleChooseTrace.trace("guide_bgm_stop", "reason=${reason}")
        }
    }

    @Synchronized
    private fun createPlayer(context: Context): MediaPlayer? {
        RoleChooseTrace.trace("guide_bgm_disabled", "stage=createPlayer")
        return null
    }

    /**
     * Callers already hold the lock; separate runCatching blocks let release run even if reset
     * throws.
     */
    private fun releaseInternal(reason: String) {
        val player = mediaPlayer ?: return
        runCatching { player.reset() }
        runCatching { player.release() }
        mediaPlayer = null
        if (reason.isNotBlank()) {
            Log.i(TAG, "released reason=${reason}")
        }
    }
}
