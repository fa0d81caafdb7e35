/*
 * Sets up a RecyclerView as a two-column vertical staggered grid with spacing and no item-view
 * cache.
 */
package com.welnevia.ui.post.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.welnevia.ui.post.dpToPx

object WaterfallLayoutHelper {

    /** 统一配置 RecyclerView 为瀑布流布局（可重复调用，幂等） */
    fun apply(recyclerView: RecyclerView) {
        (recyclerView.layoutManager as? StaggeredGridLayoutManager)
            ?: StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL).apply {
                // An existing staggered manager is kept untouched; only a newly made one gets this
                // gap strategy, is assigned, and has the item animator cleared.
                gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS
                recyclerView.layoutManager = this
                recyclerView.itemAnimator = null
            }
        // Adds the decoration only when none exists, so repeated calls do not stack offsets; any
        // other decoration already present also prevents it.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(WaterfallItemDecoration(4.dpToPx(recyclerView.context)))
        }
        // With no cached off-screen views, items scrolled away go straight to the recycled pool,
        // so onViewRecycled runs for them.
        recyclerView.setItemViewCacheSize(0)
    }
}
