/*
 * Loads a drawable resource with this context's theme applied.
 */
package com.welnevia.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat

fun Context.getThemeDrawable(id: Int): Drawable? {
    return ResourcesCompat.getDrawable(resources, id, theme)
}
