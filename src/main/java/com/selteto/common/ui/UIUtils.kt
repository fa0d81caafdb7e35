/*
 * Groups view helpers: short toasts and visibility changes from fragments, visibility and click
 * listeners looked up by view id, and dp-to-pixel conversion.
 */
package com.selteto.common.ui

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment

fun Fragment.toastShort(id: Int) {
    // Fragments that are not added are skipped, since requireContext() throws when no context is
    // attached.
    if(!isAdded){
        return
    }
    Toast.makeText(requireContext(), id, Toast.LENGTH_SHORT).show()
}

fun Fragment.toastShort(msg: String) {
    if(!isAdded){
        return
    }
    Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
}

/**
 * Plain-function forms for Java callers; both overloads share one JVM name and are told apart by
 * parameter types.
 */
@JvmName("toastShortOf")
fun toastShort(fragment: Fragment, id: Int) = fragment.toastShort(id)

@JvmName("toastShortOf")
fun toastShort(fragment: Fragment, msg: String) = fragment.toastShort(msg)

fun Fragment.setVisibility(id: Int, visibility: Int) {
    // fix that Fragment not attached to a context
    if(!isAdded){
        return
    }
    requireView().findViewById<View>(id).visibility = visibility
}

fun Activity.setVisibility(id: Int, visibility: Int) {
    findViewById<View>(id).visibility = visibility
}

@JvmName("setVisibilityOf")
fun setVisibility(fragment: Fragment, id: Int, visibility: Int) = fragment.setVisibility(id, visibility)

fun setOnClickListener(view: View, clickListener: View.OnClickListener, id: Int) {
    view.findViewById<View>(id).setOnClickListener(clickListener)
}

fun Int.dpToPx(context: Context) : Int{
    val scale = context.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds half up: 5 dp at density 1.5 is 7.5, which becomes 8 px.
    return (this * scale + 0.5f).toInt()
}
