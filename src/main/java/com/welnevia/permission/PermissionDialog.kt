/*
 * A dialog that shows a permission explanation with an action button and a close button. A click
 * passes PERMISSION_OPEN_SETTING or PERMISSION_CLOSE to callback and then dismisses the dialog.
 */
package com.welnevia.permission

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.welnevia.R

class PermissionDialog(
    context: Context,
    val buttonText: String,
    val content: String,
    val callback: (Int) -> Unit
) : Dialog(context, R.style.Bamboo_core_Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.permission_dialog)
        findViewById<View>(R.id.bamboo_permission_btn).setOnClickListener(this::onClick)
        findViewById<View>(R.id.bamboo_permission_close).setOnClickListener(this::onClick)
        findViewById<TextView>(R.id.bamboo_permission_btn).text = buttonText
        findViewById<TextView>(R.id.bamboo_permission_content).text = content
    }

    /**
     * dismiss does not fire an OnCancelListener, so each button click reaches the caller exactly
     * once, through callback only.
     */
    private fun onClick(view: View) {
        when (view.id) {
            R.id.bamboo_permission_btn -> {
                callback(PERMISSION_OPEN_SETTING)
                dismiss()
            }
            R.id.bamboo_permission_close -> {
                callback(PERMISSION_CLOSE)
                dismiss()
            }
        }
    }

}
