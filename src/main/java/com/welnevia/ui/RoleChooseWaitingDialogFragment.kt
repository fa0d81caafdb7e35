/*
 * Supplies the dialog for this DialogFragment: a full-size FrameLayout holding one spinner, shown
 * over a translucent black window background.
 */
package com.welnevia.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment

class RoleChooseWaitingDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext())
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val root = FrameLayout(requireContext())
        root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        val progressBar = ProgressBar(requireContext())
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Gravity on the FrameLayout params centers the spinner while it keeps its natural
        // WRAP_CONTENT size.
        lp.gravity = Gravity.CENTER
        root.addView(progressBar, lp)

        dialog.setContentView(root)
        // "#66000000" is ARGB with alpha 0x66 over black, so the screen behind stays visible but
        // dimmed; the safe call skips this when the dialog has no window.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#66000000")))
        return dialog
    }
}
