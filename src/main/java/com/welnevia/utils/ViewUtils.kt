/*
 * Hides a child view by id, or sets a view's margins from the display notch.
 */
package com.welnevia.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import com.selteto.common.helper.DisplayNotchHelper

fun viewGone(parent: View, @IdRes id: Int) {
    parent.findViewById<View>(id)
        .apply {
            this.visibility = View.GONE
        }
}

fun View.setNotchMargin(){
    // The context must be an Activity and the layoutParams must be margin params, or the casts
    // throw. When getNotch returns null, nothing changes.
    DisplayNotchHelper.getNotch(context as Activity)?.let {
        with(layoutParams as ViewGroup.MarginLayoutParams) {
            leftMargin = it.left
            topMargin = it.top
            rightMargin = it.right
            bottomMargin = it.bottom
            layoutParams = this
        }
    }
}
