/*
 * Reports soft-keyboard height changes for an activity through an invisible, zero-width,
 * full-height popup whose window resizes when the keyboard opens. Construction checks the activity
 * through Common's activity manager, inflates the panel, shows the popup and adds a global-layout
 * listener. That listener works out the keyboard height and calls globalLayoutListener only when
 * the value changed.
 */
package com.welnevia.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
import android.widget.PopupWindow

import com.welnevia.R
import com.selteto.common.Common
import com.selteto.common.helper.DeviceHelper

@SuppressLint("InflateParams")
class KeyboardPopup(activity: Activity, globalLayoutListener: (Int) -> Unit) :
    PopupWindow(activity) {
    /**
     * Starts at 0, so a first layout with no keyboard produces no callback.
     */
    private var oldKeyboardHeight = 0

    init {
        activity.let {
            if (Common.get().activityManager.getValidActivity(it) == null) {
                return@let
            }
            val rootView: View = LayoutInflater.from(it).inflate(R.layout.input_panel_popup, null)
            contentView = rootView
            softInputMode = SOFT_INPUT_ADJUST_RESIZE or SOFT_INPUT_STATE_ALWAYS_VISIBLE
            inputMethodMode = INPUT_METHOD_NEEDED
            width = 0
            height = ViewGroup.LayoutParams.MATCH_PARENT
            isFocusable = false

            showAtLocation(it.findViewById<View>(android.R.id.content), Gravity.NO_GRAVITY, 0, 0)

            rootView.viewTreeObserver.addOnGlobalLayoutListener {
                val r = Rect()
                contentView.getWindowVisibleDisplayFrame(r)
                val pointSize: Point = DeviceHelper.getDisplaySize()
                // Display height minus the visible frame's bottom, e.g. 2340 - 1500 = 840 px; 0
                // when nothing covers the bottom.
                val keyboardHeight = pointSize.y - r.bottom
                if (oldKeyboardHeight == keyboardHeight) {
                    return@addOnGlobalLayoutListener
                }
                oldKeyboardHeight = keyboardHeight
                globalLayoutListener(keyboardHeight)
            }
        }
    }
}
