package com.selteto.common.helper

import android.content.Context
import com.selteto.common.Common

fun pxToDp(context: Context, pxValue: Int): Int {
    val scale = context.resources.displayMetrics.density
    return (pxValue / scale + 0.5f).toInt()
}

/**
 * dp to px with the app context's density, rounded to nearest.
 */
fun toPx(dp: Int): Int {
    val scale = Common.get().context.resources.displayMetrics.density
    return (dp * scale + 0.5f).toInt()
}
