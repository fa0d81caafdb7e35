/*
 * Shows short toasts from a string resource, a resource plus a message, or plain text, and skips
 * null or empty messages.
 */
package com.selteto.common.ui

import android.content.Context
import android.os.Looper
import android.widget.Toast
import com.selteto.common.Common

fun showToast(context: Context, strId: Int) {
    showToast(context, context.getString(strId))
}

fun showToast(context: Context, strId: Int, msg: String) {
    showToast(context, context.getString(strId) + " " + msg)
}

fun showToast(context: Context, msg: String?) {
    if (!msg.isNullOrEmpty()) {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        } else {
            // Off the main thread, the toast is posted through the activity held by Common's
            // activityManager; if none is held, nothing shows.
            val activity = Common.get().activityManager.activity
            activity?.runOnUiThread {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
