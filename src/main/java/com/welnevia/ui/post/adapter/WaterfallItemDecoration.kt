/*
 * Gives grid and staggered-grid items spacing so outer edges get the full gap and inner edges
 * half. A GridLayoutManager child is checked by span size and span index, otherwise a
 * StaggeredGridLayoutManager child by its full-span flag and span index. Full-width items and
 * views with any other layout params get the full space on both sides and half above and below.
 */
package com.welnevia.ui.post.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class WaterfallItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // With space 8, half is 4, so two neighbouring columns leave 4 + 4 = 8 between them,
        // matching the 8 at the outer edges; rows likewise meet with 8.
        val half = space / 2
        (view.layoutParams as? GridLayoutManager.LayoutParams)?.let { glp ->
            val span = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 2
            if (glp.spanSize == span) {
                outRect.set(space, half, space, half)
                return
            }
            // Only span index 0 is treated as the left column; every other index gets a half left
            // and full right gap, which fits a two-column layout.
            if (glp.spanIndex == 0) {
                outRect.left = space
                outRect.right = half
            } else {
                outRect.left = half
                outRect.right = space
            }
            outRect.top = half; outRect.bottom = half
            return
        }
        val lp = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams
            ?: return outRect.set(space, half, space, half)
        if (lp.isFullSpan) {
            outRect.set(space, half, space, half)
            return
        }
        if (lp.spanIndex == 0) {
            outRect.left = space
            outRect.right = half
        } else {
            outRect.left = half
            outRect.right = space
        }
        outRect.top = half; outRect.bottom = half
    }

}
