/*
 * Shows a user's avatar with an optional decorative frame and, for the post flag styles, a
 * national flag badge in the bottom-end corner. show creates its child image views on first use
 * and reuses them on later calls, so each call has to reset what the previous user left behind.
 * The avatar is added first and the frame second, so the frame draws over the avatar and the flag,
 * added last, draws over both. Avatar padding depends on the style and on whether a frame URL was
 * resolved.
 */
package com.welnevia.ui.post.fragment

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.lorritix.videoflow.R
import com.welnevia.config.getAvatarFrameUrl
import com.welnevia.config.getNationalFlagUrl
import com.welnevia.ui.post.dpToPx
import com.welnevia.ui.post.glideShowAvatar
import com.welnevia.ui.post.glideShowAvatarFrame
import com.welnevia.ui.post.model.MasterData
import com.welnevia.ui.post.net.getAvatarUrl

class AvatarImage @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = -1
) : FrameLayout(context, attributeSet, defStyleAttr) {

    private var avatarIv: ImageView? = null
    private var avatarFrameIv: ImageView? = null
    private var avatarFlagIv: ImageView? = null
    private var showNationalFlag = false

    enum class AvatarType {
        NORMAL,
        POST_FLAG,
        WATERFALL_POST_FLAG,
        COMMON,
        COMMON_SMALL,
    }

    init {
        val typeArray = context.obtainStyledAttributes(attributeSet, R.styleable.AvatarImage)
        showNationalFlag = typeArray.getBoolean(R.styleable.AvatarImage_showNationalFlag, false)
        typeArray.recycle()
    }

    fun show(masterData: MasterData, avatarType: AvatarType) {
        if (avatarIv == null) {
            avatarIv = ImageView(context).also {
                addView(it, LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT).apply {
                    this.gravity = Gravity.CENTER
                })
            }
        }

        if (avatarFrameIv == null) {
            avatarFrameIv = ImageView(context).also {
                addView(it)
            }
        }

        // A frame name that resolves to no URL is treated like having no frame: the avatar gets
        // the smaller padding and the frame view is cleared.
        if (masterData.avatarFrame.isNotEmpty()) {
            val frameUrl = getAvatarFrameUrl(masterData.avatarFrame)
            showAvatar(frameUrl != null, masterData, avatarType)
            if (frameUrl != null) {
                // 显示头像框
                avatarFrameIv!!.layoutParams =
                    LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                glideShowAvatarFrame(avatarFrameIv!!, frameUrl)
            } else {
                // 隐藏头像框
                avatarFrameIv?.setImageResource(0)
                avatarFrameIv?.setImageDrawable(null)
            }
        } else {
            // Clearing is needed because the view is reused; without it, a previous user's frame
            // would stay visible.
            avatarFrameIv?.setImageResource(0)
            avatarFrameIv?.setImageDrawable(null)
            // 隐藏头像框
            showAvatar(false, masterData, avatarType)
        }

        if (avatarType == AvatarType.POST_FLAG || avatarType == AvatarType.WATERFALL_POST_FLAG) {
            val nationalUrl = getNationalFlagUrl(masterData.area)
            if (nationalUrl != null) {
                // The flag view is created only the first time a flag style resolves a URL, so
                // avatars without flags never get a third child.
                if (avatarFlagIv == null) {
                    avatarFlagIv = ImageView(context).also {
                        addView(it)
                    }
                }

                // 国家旗帜显示在右下角
                val isWaterfallPostFlag = avatarType == AvatarType.WATERFALL_POST_FLAG
                // Waterfall flags are 9dp and sit flush in the corner. The other flag style uses
                // 12dp, inset 10dp from the bottom and right edges.
                val nationalFlagSize =
                    (if (isWaterfallPostFlag) 9.dpToPx(context) else 12.dpToPx(context))
                avatarFlagIv!!.layoutParams =
                    LayoutParams(nationalFlagSize, nationalFlagSize).apply {
                        this.gravity = Gravity.BOTTOM or Gravity.END
                        this.bottomMargin = if (isWaterfallPostFlag) 0 else 10.dpToPx(context)
                        this.rightMargin = if (isWaterfallPostFlag) 0 else 10.dpToPx(context)
                    }
                glideShowAvatar(
                    avatarFlagIv!!,
                    nationalUrl,
                    false
                )

            } else {
                // 隐藏国家旗帜
                avatarFlagIv?.setImageResource(0)
                avatarFlagIv?.setImageDrawable(null)
            }
        }
    }

    private fun showAvatar(
        isShowFrame: Boolean,
        masterData: MasterData,
        avatarType: AvatarType
    ) {
        val avatarUrl = if (masterData.avatar.contains("https://")) {
            masterData.avatar
        } else {
            "${getAvatarUrl()}${masterData.avatar}"
        }

        // A frame widens the padding so the photo sits inside it. For example, COMMON gets 10dp
        // with a frame and 4dp without. NORMAL and POST_FLAG fall to the last branch, which gives
        // 12dp or 8dp.
        val padding = if (avatarType == AvatarType.COMMON) {
            if (isShowFrame) 10.dpToPx(context) else 4.dpToPx(context)
        } else if (avatarType == AvatarType.COMMON_SMALL) {
            if (isShowFrame) 6.dpToPx(context) else 1.dpToPx(context)
        } else if (avatarType == AvatarType.WATERFALL_POST_FLAG) {
            if (isShowFrame) 5.dpToPx(context) else 1.dpToPx(context)
        } else {
            if (isShowFrame) 12.dpToPx(context) else 8.dpToPx(context)
        }

        // avatarIv is non-null here only because show creates it before calling this method.
        avatarIv!!.setPaddingRelative(padding, padding, padding, padding)
        glideShowAvatar(avatarIv!!, avatarUrl)
    }
}
