/*
 * Measures soft-keyboard height with a zero-width, full-height popup that resizes with the
 * keyboard, and passes each changed height to the callback on every global layout pass. The popup
 * is shown at construction, so it measures only after creation.
 */
package com.welnevia.ui.post

import android.app.Activity
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import com.lorritix.videoflow.R
import com.selteto.common.Common
import com.selteto.common.helper.DeviceHelper

class KeyboardPopup(activity: Activity, globalLayoutListener: (globalHeight: Int) -> Unit)
    : PopupWindow(activity) {

    private var oldKeyboardHeight = 0

    init {
        // When no valid activity is returned, nothing is inflated or shown and the callback never
        // fires.
        if (Common.get().getActivityManager().getValidActivity(activity) != null) {
            val rootView = LayoutInflater.from(activity).inflate(R.layout.input_panel_popup, null)
            contentView = rootView
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            inputMethodMode = INPUT_METHOD_NEEDED
            // Zero width keeps the popup from covering content, while MATCH_PARENT height lets
            // adjust-resize shrink its visible frame.
            width = 0
            height = ViewGroup.LayoutParams.MATCH_PARENT
            setFocusable(false)
            val decorView = activity.findViewById<View>(android.R.id.content)
            showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0)
            rootView.viewTreeObserver.addOnGlobalLayoutListener {
                val rect = Rect()
                contentView.getWindowVisibleDisplayFrame(rect)

                val displaySize = DeviceHelper.getDisplaySize()
                // 获取键盘的高度
                val keyboardHeight = displaySize.y - rect.bottom
                // Repeated layout passes with an unchanged height are filtered; since the start is
                // 0, the first nonzero height is reported.
                if (oldKeyboardHeight != keyboardHeight) {
                    oldKeyboardHeight = keyboardHeight
                    globalLayoutListener.invoke(keyboardHeight)
                }
            }
        }
    }

}
