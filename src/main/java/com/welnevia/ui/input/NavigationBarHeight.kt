/*
 * Computes the navigation bar height in pixels for the activity held by Common's activity manager,
 * returning 0 when there is no activity, window or decor view.
 */
package com.welnevia.ui.input

import android.graphics.Rect
import com.selteto.common.Common

class NavigationBarHeight {
    companion object {
        val navigationBarHeight : Int
        get() {
            val activity = Common.get().activityManager.ownActivity ?: return 0
            val window = activity.window ?: return 0
            val decorView = window.decorView ?: return 0
            val visibleDisplayFrame = Rect()
            decorView.getWindowVisibleDisplayFrame(visibleDisplayFrame)
            val contentHeight = decorView.rootView.height
            // The root height minus the bottom of the visible frame is the space covered at the
            // bottom of the screen.
            var rawNavigationBarHeight = contentHeight - visibleDisplayFrame.bottom

            val resources = activity.resources
            val defaultNavigationBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"))

            // A result of 0 (no bar) or one larger than the system dimension, such as while the
            // keyboard is open, falls back to the system value.
            if(rawNavigationBarHeight !in 1..defaultNavigationBarHeight) {
                rawNavigationBarHeight = defaultNavigationBarHeight
            }

            return rawNavigationBarHeight

        }
    }
}
