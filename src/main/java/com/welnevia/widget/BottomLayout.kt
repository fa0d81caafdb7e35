/*
 * Inflates a five-icon bottom bar into itself and turns each icon click into a page-name string
 * from BottomClickType. The string goes to the listener set through setOnClickListener with a
 * String lambda when one exists; otherwise sendBottomClick wraps it in a JSON message for
 * NativeInterface. setCurrentPage swaps the icon drawables to mark the active tab, and onClick
 * calls it itself when chat is tapped.
 */
package com.welnevia.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.welnevia.R
import com.welnevia.ui.NativeInterface
import com.welnevia.utils.getThemeDrawable
import com.selteto.common.helper.DeviceHelper

class BottomLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Inflating with this as root attaches the layout's children to this FrameLayout and returns
     * this, so the lookups here and in setDrawable search the same tree.
     */
    private fun create(context: Context) {
        val mContentView: View =
            LayoutInflater.from(context).inflate(R.layout.layout_bottom, this)
        mContentView.findViewById<ImageView>(R.id.post_main_scene)
            .setOnClickListener { view: View -> this.onClick(view) }
        mContentView.findViewById<ImageView>(R.id.post_main_post)
            .setOnClickListener { view: View -> this.onClick(view) }
        mContentView.findViewById<ImageView>(R.id.post_main_add)
            .setOnClickListener { view: View -> this.onClick(view) }
        mContentView.findViewById<ImageView>(R.id.post_main_chat)
            .setOnClickListener { view: View -> this.onClick(view) }
        mContentView.findViewById<ImageView>(R.id.post_main_me)
            .setOnClickListener { view: View -> this.onClick(view) }
        post {
            val y = DeviceHelper.getDisplaySize().y

            layoutParams
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    init {
        //create
        create(context)
    }

    /**
     * These strings serve as both the listener argument and the pager value in the JSON; CREATE's
     * value is "creation".
     */
    object BottomClickType {
        const val SCENE = "scene"
        const val POST = "post"
        const val CREATE = "creation"
        const val CHAT = "chat"
        const val ME = "me"
    }

    /**
     * Initialised after the init block in declaration order, so a value set during create() would
     * be reset to null; while null, clicks go to sendBottomClick.
     */
    private var listener: ((String) -> Unit)? = null

    /**
     * A Kotlin lambda taking one String resolves to this overload rather than
     * View.setOnClickListener; the parameter is non-null, so once set the JSON path no longer
     * runs.
     */
    fun setOnClickListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    /**
     * Only 2 (post) and 4 (chat) select a checked drawable; 1, 3 and 5 all show every icon
     * unchecked, and any other index leaves the icons unchanged.
     */
    fun setCurrentPage(pageIndex: Int) {
        when (pageIndex) {
            1 -> {
                this.setDrawable(R.id.post_main_scene, R.drawable.bottom_scene)
                this.setDrawable(R.id.post_main_post, R.drawable.bottom_post)
                this.setDrawable(R.id.post_main_add, R.drawable.bottom_creation)
                this.setDrawable(R.id.post_main_chat, R.drawable.bottom_chat)
                this.setDrawable(R.id.post_main_me, R.drawable.bottom_me)
            }

            2 -> {
                this.setDrawable(R.id.post_main_scene, R.drawable.bottom_scene)
                this.setDrawable(R.id.post_main_post, R.drawable.bottom_post_checked)
                this.setDrawable(R.id.post_main_add, R.drawable.bottom_creation)
                this.setDrawable(R.id.post_main_chat, R.drawable.bottom_chat)
                this.setDrawable(R.id.post_main_me, R.drawable.bottom_me)
            }

            3 -> {
                this.setDrawable(R.id.post_main_scene, R.drawable.bottom_scene)
                this.setDrawable(R.id.post_main_post, R.drawable.bottom_post)
                this.setDrawable(R.id.post_main_add, R.drawable.bottom_creation)
                this.setDrawable(R.id.post_main_chat, R.drawable.bottom_chat)
                this.setDrawable(R.id.post_main_me, R.drawable.bottom_me)
            }

            4 -> {
                this.setDrawable(R.id.post_main_scene, R.drawable.bottom_scene)
                this.setDrawable(R.id.post_main_post, R.drawable.bottom_post)
                this.setDrawable(R.id.post_main_add, R.drawable.bottom_creation)
                this.setDrawable(R.id.post_main_chat, R.drawable.bottom_chat_checked)
                this.setDrawable(R.id.post_main_me, R.drawable.bottom_me)
            }

            5 -> {
                this.setDrawable(R.id.post_main_scene, R.drawable.bottom_scene)
                this.setDrawable(R.id.post_main_post, R.drawable.bottom_post)
                this.setDrawable(R.id.post_main_add, R.drawable.bottom_creation)
                this.setDrawable(R.id.post_main_chat, R.drawable.bottom_chat)
                this.setDrawable(R.id.post_main_me, R.drawable.bottom_me)
            }
        }
    }

    private fun setDrawable(imgIvId: Int, drawableId: Int) {
        // The id must name an ImageView in the inflated layout, otherwise the cast throws.
        val view = this.findViewById<View>(imgIvId) as ImageView
        view.setImageDrawable(context.getThemeDrawable(drawableId))
    }

    fun onClick(view: View) {
        // An id not matched below keeps this default, so the listener or the JSON receives
        // "scene".
        var currentPageType = "scene"
        when (view.id) {
            R.id.post_main_scene -> {
                currentPageType = BottomClickType.SCENE
            }

            R.id.post_main_post -> {
                currentPageType = BottomClickType.POST
            }

            R.id.post_main_add -> {
                currentPageType = BottomClickType.CREATE
            }

            R.id.post_main_chat -> {
                // Chat is the only tab whose click updates the highlight here; the other branches
                // leave the icons as they were.
                setCurrentPage(4)
                currentPageType = BottomClickType.CHAT
            }

            R.id.post_main_me -> {
                currentPageType = BottomClickType.ME
            }
        }
        // invoke returns Unit, not null, when a listener exists, so the run block executes only
        // when listener is null.
        listener?.invoke(currentPageType) ?: run {
            sendBottomClick(currentPageType)
        }
    }

    fun sendBottomClick(pager: String) {
        // pager is inserted without escaping, so it must need none inside a JSON string, as the
        // BottomClickType constants do.
        val json = """
                     {
                         "moudle": "post",
                         "data": {
                           "action": "pager_switch",
                            "data": {
                             "pager": "$pager"
                           }
                         }
                     }
                """.trimIndent()

        NativeInterface.nativeInterface.sendDataToUnity(json)
    }
}
