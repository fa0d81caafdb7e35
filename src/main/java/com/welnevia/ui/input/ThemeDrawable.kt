package com.welnevia.ui.input

import android.content.Context
import android.graphics.drawable.Drawable
import com.welnevia.utils.getThemeDrawable

/**
 * The plain-call form of Context.getThemeDrawable (utils/CompatHelper.kt) that the panel and the
 * voice view call.
 */
fun getThemeDrawable(context: Context, id: Int): Drawable? = context.getThemeDrawable(id)
