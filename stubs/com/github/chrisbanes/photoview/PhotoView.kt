// Stand-in for com.github.chrisbanes:PhotoView (published only on JitPack, which the registry here
// does not serve): a plain ImageView without pinch zoom. FullScreenImageFragment uses it as an
// ImageView only (constructor, layout params, click and long-click listeners, drawable).
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle)
