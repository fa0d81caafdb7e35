/*
 * Toast and keyboard helpers; both toast forms pass straight to the ui package's showToast.
 */
package com.selteto.common

import android.content.Context
import android.os.IBinder
import android.view.inputmethod.InputMethodManager

fun showToast(context: Context, msg: String?) = com.selteto.common.ui.showToast(context, msg)

fun showToast(context: Context, strId: Int) = com.selteto.common.ui.showToast(context, strId)

/**
 * Renamed for Java: the extension compiles to showToast(Context, int), as the function above does.
 */
@JvmName("showToastRes")
fun Context.showToast(strId: Int) = com.selteto.common.ui.showToast(this, strId)

fun hideKeyboard(context: Context, token: IBinder?) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(token, 0)
}
