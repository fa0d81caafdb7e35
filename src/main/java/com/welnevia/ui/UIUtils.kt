/*
 * Shared view helpers cover px and dp conversion, guarded navigation, mapping error codes to
 * messages, touch-area expansion and a click-listener shim. The conversions round to nearest by
 * adding 0.5 before truncating. toPx and both codeToString overloads read the context from
 * Common.get() instead of taking it as a parameter.
 */
package com.welnevia.ui

import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.TouchDelegate
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.welnevia.R
import com.selteto.common.Common
import com.selteto.common.ui.setOnClickListener as setOnClickListenerById

/**
 * The pixel value is divided by density and rounded: 44 px at density 3 is 14.67, and adding 0.5
 * then truncating gives 15.
 */
fun pxToDp(context: Context, pxValue: Float): Int {
    val scale: Float = context.getResources().displayMetrics.density
    return (pxValue / scale + 0.5f).toInt()
}

/**
 * This uses the same rounding as pxToDp, with the receiver taken as pixels.
 */
fun Int.toDp(context: Context): Int {
    val scale: Float = context.resources.displayMetrics.density
    return (this / scale + 0.5f).toInt()
}

/**
 * densityDpi / 160f keeps the fractional scale: 480 dpi gives 3, 420 gives 2.625, 120 gives 0.75;
 * the result rounds to nearest.
 */
fun Int.toPx(): Int {
    val context = Common.get().context
    val density = context.resources.displayMetrics.densityDpi
    return (this * (density / 160f) + 0.5f).toInt()
}

fun Fragment.safeFragmentNavigate(resId: Int) {
    // findNavController needs an attached fragment, so a call made after detach is logged and
    // dropped instead.
    if (this.isAdded) {
        findNavController().navigate(resId)
    } else {
        Log.e("safeNavigate", "isAdded: ${this.isAdded}")
    }
}

/**
 * The resource id i is resolved to the fallback text, and the call then goes to the String
 * overload.
 */
fun codeToString(errorCode: Int, errorMsg: String?, i: Int): String {
    val context = Common.get().context
    val defaultMsg = context.getString(i)
    return codeToString(errorCode, errorMsg, defaultMsg)
}

fun codeToString(errorCode: Int, errorMsg: String?, default: String): String {
    val context = Common.get().context
    // Known codes map to fixed localized strings and ignore both errorMsg and default.
    return when (errorCode) {
        700004 -> {
            context.getString(R.string.bamboo_core_code_70004)
        }
        700001 -> {
            context.getString(R.string.bamboo_core_code_700001)
        }
        700002 -> {
            context.getString(R.string.bamboo_core_code_700002)
        }
        700003 -> {
            context.getString(R.string.bamboo_core_code_700003)
        }
        666666 -> {
            context.getString(R.string.bamboo_core_code_666666)
        }
        110041 -> {
            context.getString(R.string.bamboo_core_code_110041)
        }
        999999 -> {
            context.getString(R.string.bamboo_core_code_999999)
        }
        999998 -> {
            context.getString(R.string.bamboo_core_code_999998)
        }
        999997 -> {
            context.getString(R.string.bamboo_core_code_999997)
        }
        999996 -> {
            context.getString(R.string.bamboo_core_code_999996)
        }
        999995 -> {
            context.getString(R.string.bamboo_core_code_999995)
        }
        999993 -> {
            context.getString(R.string.bamboo_core_code_999993)
        }
        999992 -> {
            context.getString(R.string.bamboo_core_code_999992)
        }
        999991 -> {
            context.getString(R.string.bamboo_core_code_999991)
        }
        999990 -> {
            context.getString(R.string.bamboo_core_code_999990)
        }
        10018 -> {
            context.getString(R.string.bamboo_core_code_10018)
        }
        999989 -> {
            context.getString(R.string.bamboo_core_code_999989)
        }
        4001 -> {
            context.getString(R.string.bamboo_core_sdk_net_error)
        }
        4002 -> {
            context.getString(R.string.renralix_game_sdk_net_not_conn)
        }
        4003 -> {
            context.getString(R.string.renralix_game_sdk_parmas_error)
        }
        4004 -> {
            context.getString(R.string.renralix_game_sdk_login_timeout)
        }
        10012 -> {
            context.getString(R.string.bamboo_core_code_10012)
        }
        else -> {
            // Unknown codes append the number to a message: code 500 with a null errorMsg and
            // default "Failed" gives "Failed 500", and a non-empty errorMsg replaces the default.
            if (errorMsg.isNullOrEmpty()) {
                "$default $errorCode"
            } else {
                "$errorMsg $errorCode"
            }
        }
    }
}


fun View.setDelegateArea(left: Int, top: Int, right: Int, bottom: Int) {
    // This is posted so the hit rect is read after layout; getHitRect uses the parent's pixel
    // coordinates, so the margins are pixels, and left = 10 turns a left edge of 100 into 90.
    post {
        val rect = Rect()
        getHitRect(rect)
        rect.left -= left
        rect.top -= top
        rect.right += right
        rect.bottom += bottom
        // A parent holds a single TouchDelegate, so a later call on another child of the same
        // parent replaces this one; a parent that is not a View gets none.
        val touchDelegate = TouchDelegate(rect, this)
        (parent as? View)?.touchDelegate = touchDelegate
    }
}

/**
 * Sets the listener on the descendant with the given id, the form ReportFragment calls.
 */
fun View.setOnClickListener(clickListener: View.OnClickListener, id: Int) {
    setOnClickListenerById(this, clickListener, id)
}
