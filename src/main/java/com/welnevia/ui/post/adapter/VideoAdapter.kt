/*
 * Provides a base RecyclerView adapter that manages playback of the players held by visible view
 * holders. While attached it keeps the RecyclerView and a scroll listener; each time scrolling
 * settles it walks the visible positions in order, plays the first PlayerPostViewHolder's player
 * and pauses the rest. Bound holders whose data type is 2 have their player recorded in a shared
 * list, which recycling shrinks and release() walks to release every entry. Visible positions come
 * only from a linear or staggered layout manager; with any other manager no holders are found, so
 * outside play, pause and release calls reach only the recorded list.
 */
package com.welnevia.ui.post.adapter

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.welnevia.ui.post.adapter.vh.PlayerPostViewHolder
import com.welnevia.ui.post.media3.ExoPlayerWrapper
import com.welnevia.ui.post.model.PostData
import com.selteto.common.SDKLog

private const val TAG = "VideoAdapter"

abstract class VideoAdapter<T : RecyclerView.ViewHolder> : RecyclerView.Adapter<T>() {
    /**
     * Players bound for type-2 data, kept without duplicates; an entry leaves when its holder is
     * recycled, and release() releases all remaining entries.
     */
    private val exoPlayerList = mutableListOf<ExoPlayerWrapper>()
    /**
     * Non-null only between attach and detach; every visible-holder lookup returns null while it
     * is null.
     */
    private var recyclerView: RecyclerView? = null
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(onScrollListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnScrollListener(onScrollListener)
        this.recyclerView = null
    }

    /**
     * Subclasses map an adapter position to its post; onBindViewHolder reads the post's type to
     * decide whether to track the holder's player.
     */
    abstract fun getPositionData(position: Int): PostData

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Acts only once scrolling stops, so players are not toggled on every drag or fling
            // frame.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                return
            }
            val visibleHolders = getVisibleViewHolders()
            // First-wins flag: if positions 3, 4 and 5 all hold player holders, 3 plays while 4
            // and 5 pause; null entries and other holder types do not consume the flag.
            var keepPlaying = false
            visibleHolders?.forEach { holder ->
                if (holder is PlayerPostViewHolder) {
                    if (!keepPlaying) {
                        holder.exoPlayer?.play()
                        keepPlaying = true
                    } else {
                        holder.exoPlayer?.pause()
                    }
                }
            }
        }
    }

    override fun onViewAttachedToWindow(holder: T) {
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: T) {
        super.onViewDetachedFromWindow(holder)
        // Stops playback for any player holder that leaves the window, whether or not its player
        // is tracked.
        if (holder is PlayerPostViewHolder) {
            holder.exoPlayer?.pause()
        }
    }

    /**
     * Calls no super and binds no views, so a subclass that overrides this must call it to keep
     * its players tracked.
     */
    override fun onBindViewHolder(holder: T, position: Int) {
        if (holder is PlayerPostViewHolder) {
            val data = getPositionData(position)
            if (data.type == 2) {
                // The membership check keeps a player that is bound again from being listed twice.
                holder.exoPlayer?.let { if (it !in exoPlayerList) exoPlayerList.add(it) }
            }
        }
    }

    override fun onViewRecycled(holder: T) {
        super.onViewRecycled(holder)
        if (holder is PlayerPostViewHolder) {
            val exoPlayer = holder.exoPlayer
            // remove returns false when the player was never tracked, for example for non-type-2
            // data or a null player; the holder is released in either case.
            val remove = exoPlayerList.remove(exoPlayer)
            SDKLog.i(TAG, "onViewRecycled: $remove  ${exoPlayerList.size} ")
            holder.release()
        }
    }

    /**
     * True pauses every visible player holder; false re-initialises and plays only VideoFlowVH
     * holders and leaves other player holders as they are.
     */
    fun notifyVideoPlayerStatus(pauseVideo: Boolean) {
        val visibleViewHolders = getVisibleViewHolders()
        Log.e(TAG, "notifyVideoPlayerStatus:${pauseVideo}  ${visibleViewHolders?.size}")
        visibleViewHolders?.forEach { holder ->
            if (holder is VideoFlowAdapter.VideoFlowVH) {
                if (pauseVideo) {
                    holder.exoPlayer?.pause()
                } else {
                    holder.init()
                    holder.exoPlayer?.play()
                }
            } else if (holder is PlayerPostViewHolder && pauseVideo) {
                holder.exoPlayer?.pause()
            }
        }
    }

    fun release() {
        // Releases visible VideoFlowVH holders first, then every tracked player; the list is not
        // cleared, so its entries remain after this call.
        getVisibleViewHolders()?.forEach { holder ->
            if (holder is VideoFlowAdapter.VideoFlowVH) {
                holder.release()
            }
        }
        exoPlayerList.forEach {
            it.release()
        }
    }

    /**
     * Returns one entry per position from first to last visible, inclusive; an entry is null when
     * no holder is laid out at that position.
     */
    private fun getVisibleViewHolders(): List<RecyclerView.ViewHolder?>? {
        if (recyclerView == null) return null

        val range = getVisibleRange() ?: return null
        val (start, end) = range
        if (start == RecyclerView.NO_POSITION || end == RecyclerView.NO_POSITION) return null

        val list = mutableListOf<RecyclerView.ViewHolder?>()
        for (position in start..end) {
            list.add(
                recyclerView!!.findViewHolderForAdapterPosition(position)
            )
        }
        return list

    }


    private fun getVisibleRange(): Pair<Int, Int>? {
        val lm = recyclerView?.layoutManager ?: return null
        return when (lm) {
            is LinearLayoutManager -> {
                val first = lm.findFirstVisibleItemPosition()
                val last = lm.findLastVisibleItemPosition()
                if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) null
                else first to last
            }

            is StaggeredGridLayoutManager -> {
                // Each span reports its own first and last visible item; passing null lets the
                // manager allocate the arrays.
                val firstArr = lm.findFirstVisibleItemPositions(null)
                val lastArr = lm.findLastVisibleItemPositions(null)
                if (firstArr.isEmpty() || lastArr.isEmpty()) null
                else {
                    // The smallest first and largest last cover all spans, e.g. firsts [4, 3] and
                    // lasts [9, 10] give the range 3 to 10.
                    val first = firstArr.minOrNull()!!
                    val last = lastArr.maxOrNull()!!
                    first to last
                }
            }

            else -> null
        }
    }


}
