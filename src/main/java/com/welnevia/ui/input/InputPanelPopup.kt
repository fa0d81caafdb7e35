/*
 * Measures the soft keyboard with a zero-width, full-height popup over the activity content.
 * Because the popup resizes with the keyboard, each layout pass takes display height minus its
 * visible frame bottom and passes any changed value to the callback. It shows itself in init, and
 * dismiss also unhooks the listener.
 */
package com.welnevia.ui.input

import android.app.Activity
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow
import com.welnevia.R
import com.selteto.common.helper.DeviceHelper

class InputPanelPopup(activity: Activity, globalLayoutListener: (Int) -> Unit) : PopupWindow(activity) {
    val layout: View = LayoutInflater.from(activity).inflate(R.layout.input_panel_popup, null)
    val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val rect = Rect()
            contentView.getWindowVisibleDisplayFrame(rect)
            // For example, a 2400 px display and a frame bottom of 1500 give 900.
            val keyboardHeight = DeviceHelper.getDisplaySize().y - rect.bottom
            if (oldKeyboardHeight != keyboardHeight) {
                oldKeyboardHeight = keyboardHeight
                globalLayoutListener(keyboardHeight)
            }
        }
    }

    init {
        setContentView(layout)
        // ADJUST_RESIZE lets the popup's frame shrink with the keyboard, and the popup is not
        // focusable so it does not take input from the activity.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = INPUT_METHOD_NEEDED
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = false
        showAtLocation(activity.findViewById<View>(android.R.id.content), Gravity.NO_GRAVITY, 0, 0)
        layout.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Last reported height; starting at 0 means a closed keyboard is not reported at first.
     */
    private var oldKeyboardHeight = 0

    override fun dismiss() {
        super.dismiss()
        layout.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)

    }


}
