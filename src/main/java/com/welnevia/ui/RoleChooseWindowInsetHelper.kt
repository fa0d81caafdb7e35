/*
 * Adds the status bar height to a view's top padding. The original padding is captured once before
 * the listener is set, so each inset dispatch recomputes from it instead of stacking, and
 * requestApplyInsets triggers the first pass.
 */
package com.welnevia.ui

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object RoleChooseWindowInsetHelper {

    fun applyStatusBarTopPadding(target: View) {
        val initialTopPadding = target.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(target) { view, insets ->
            val statusBarTop = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            view.setPadding(
                view.paddingLeft,
                initialTopPadding + statusBarTop,
                view.paddingRight,
                view.paddingBottom,
            )
            insets
        }
        ViewCompat.requestApplyInsets(target)
    }
}
