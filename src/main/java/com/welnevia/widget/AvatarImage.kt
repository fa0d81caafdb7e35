/*
 * Stacks up to three lazily created ImageViews in one FrameLayout: a circle-cropped avatar filling
 * the view, an optional frame drawn over it at 110%, and a small flag at the bottom-end corner.
 * show() builds any missing child views and starts a Glide load for each image. It then calls
 * setPadding so the avatar's inner padding and the flag's margins follow the current size, and
 * onSizeChanged reruns setPadding after layout. The avatarFrame field that show() writes is what
 * setPadding reads to pick its padding ratio.
 */
package com.welnevia.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.welnevia.R
import com.welnevia.config.getAvatarFrameUrl
import com.welnevia.config.getAvatarUrl
import com.welnevia.config.getNationalFlagUrl
import com.welnevia.utils.getThemeDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.selteto.common.ui.dpToPx
import kotlin.math.min

private const val TAG = "AvatarImage"

class AvatarImage : FrameLayout {
    private var avatarIv: ImageView? = null
    private var avatarFrameIv: ImageView? = null
    private var avatarFlagIv: ImageView? = null

    private var showNationalFlag = false
    private var defaultAvatar: Drawable? = null

    private var avatarFrame: String? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, -1)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        val array =
            context.obtainStyledAttributes(
                attributeSet,
                R.styleable.AvatarImage
            )
        showNationalFlag =
            array.getBoolean(R.styleable.AvatarImage_showNationalFlag, false)
        defaultAvatar =
            array.getDrawable(R.styleable.AvatarImage_defaultAvatar)
        array.recycle()
    }

    fun showDefault(resId: Int) {
        avatarIv?.setImageDrawable(context.getThemeDrawable(resId))
        // avatarFrame is not cleared here, so a later setPadding still uses the ratio chosen by
        // the last show() call.
        avatarFrameIv?.setImageDrawable(null)

        // A view created here does not get the FIT_XY scale type, and show() only sets FIT_XY on a
        // view it creates itself.
        if (avatarIv == null) {
            avatarIv = ImageView(context)
            avatarIv?.layoutParams = LayoutParams(-1, -1).apply {
                gravity = Gravity.CENTER
            }
            addView(avatarIv)
        }
        avatarIv?.setImageDrawable(context.getThemeDrawable(resId))
    }

    fun show(
        avatar: String,
        avatarFrameId: String,
        area: String? = null
    ) {
        // Stored first because setPadding at the end of show(), and later onSizeChanged, read it
        // to choose between the 12% and 19% padding ratio.
        this.avatarFrame = avatarFrameId
        if (avatarIv == null) {
            avatarIv = ImageView(context).apply {
                scaleType = ImageView.ScaleType.FIT_XY
            }
            avatarIv?.layoutParams = LayoutParams(-1, -1).apply {
                gravity = Gravity.CENTER
            }
            addView(avatarIv)
        }
        this.showAvatar(avatar)

        // The frame view is created once and kept; an empty id, or an id with no URL, only blanks
        // its image.
        if (avatarFrameId.isNotEmpty()) {
            if (avatarFrameIv == null) {
                avatarFrameIv = ImageView(context)
                addView(avatarFrameIv)
            }
            val avatarFrameUrl = getAvatarFrameUrl(avatarFrameId)
            if (avatarFrameUrl != null) {
                avatarFrameIv!!.layoutParams = LayoutParams(-1, -1).apply {
                    gravity = Gravity.CENTER
                }
                // Scaling about the default centre pivot makes the frame 10% larger: a 100 px view
                // shows a 110 px frame overhanging 5 px per side.
                avatarFrameIv?.scaleX = 1.1f
                avatarFrameIv?.scaleY = 1.1f
                Log.e(TAG, "show: $avatarFrameUrl")
                glideShowAvatarFrame(avatarFrameIv!!, avatarFrameUrl)
            } else {
                avatarFrameIv?.setImageResource(0)
                avatarFrameIv?.setImageDrawable(null)
            }

        } else {
            avatarFrameIv?.setImageResource(0)
            avatarFrameIv?.setImageDrawable(null)
        }


        // When area is null or empty the flag view is left as it is, so a flag from an earlier
        // call stays shown.
        if (!area.isNullOrEmpty()) {
            val avatarFlagUrl = getNationalFlagUrl(area)

            if (avatarFlagUrl != null) {
                if (avatarFlagIv == null) {
                    avatarFlagIv = ImageView(context)
                    addView(avatarFlagIv)
                }

                val width = 12.dpToPx(context)
                val height = 12.dpToPx(context)
                avatarFlagIv?.layoutParams = LayoutParams(width, height).apply {
                    gravity = Gravity.BOTTOM or Gravity.END
                    bottomMargin = 10.dpToPx(context)
                    rightMargin = 10.dpToPx(context)
                }

                this.glideShowAvatar(avatarFlagIv!!, avatarFlagUrl, false)

            } else {
                avatarFlagIv?.setImageResource(0)
                avatarFlagIv?.setImageDrawable(null)
            }
        }

        // Uses the view's current width and height, which are 0 before the first layout, so
        // padding and margins stay zero until onSizeChanged calls this again with real sizes.
        setPadding(width, height)
    }

    private fun showAvatar(avatar: String) {
        val avatarUrl = if (!avatar.contains("https://")) {
            "${getAvatarUrl()}$avatar"
        } else {
            avatar
        }

        glideShowAvatar(avatarIv!!, avatarUrl)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        Log.e(TAG, "onSizeChanged: $w $h  $this")
        setPadding(w, h)
    }

    private fun setPadding(w: Int, h: Int) {
        // Ratios apply to the shorter side: for a 200 px view without a frame, padding is 24 px
        // and the margin 7.8 truncates to 7, which dpToPx converts as 7 dp; with a frame, padding
        // is 38 px and the margin 10 dp.
        val minSize = min(w, h)
        val margin: Int
        if (avatarFrame.isNullOrEmpty()) {
            val rate = 0.12
            val padding = (minSize * rate).toInt()
            avatarIv?.setPadding(padding, padding, padding, padding)
            margin = (minSize * 0.039).toInt().dpToPx(context)
        } else {
            val rate = 0.19
            val padding = (minSize * rate).toInt()
            avatarIv?.setPadding(padding, padding, padding, padding)
            margin = (minSize * 0.05).toInt().dpToPx(context)
        }
        avatarFlagIv?.apply {
            val params = layoutParams as LayoutParams
            params.bottomMargin = margin
            params.rightMargin = margin
            layoutParams = params
        }
    }

    private fun glideShowAvatarFrame(imageView: ImageView, url: String) {
        Glide.with(imageView.context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(imageView)
    }

    private fun glideShowAvatar(imageView: ImageView, url: String, defImg: Boolean = true) {
        // "/m128" is appended to every URL passed here, flag URLs included; the flag call passes
        // defImg false, so it gets no placeholder.
        val load = Glide.with(imageView.context)
            .load("$url/m128")
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))

        if (defImg)
            load.placeholder(R.drawable.avator_placeholder)

        load.into(imageView)
    }
}
