/*
 * Overlay for hold-to-record voice input: it inflates fragment_voice_send into itself and is
 * driven by touch events passed in through setDownEvent and setTouchEvent. Each press, release or
 * cancel is reported to Unity as StartRecord, DoneRecord or CancelRecord. While the finger moves,
 * a hit test against bottomImageRect picks the bottom (send) or middle (cancel) image, and
 * switchStated swaps drawables and hints to match. On release or cancel the view removes itself
 * from its parent and shows input_panel_input again. setDownEvent should come first because it is
 * what measures bottomImageRect.
 */
package com.welnevia.ui.input

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.welnevia.R
import com.welnevia.ui.NativeInterface
import com.welnevia.utils.getThemeDrawable
import com.selteto.common.showToast
import com.selteto.common.helper.JSONHelper

class VoiceRecordView:FrameLayout {

    /**
     * Root of the inflated layout, set in createView; switchStated and setDownEvent search it for
     * their images and texts.
     */
    private var rootView: ViewGroup? = null
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        createView(context)
    }
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    var rootView_2: ViewGroup?
        get() = rootView
        /**
         * Java callers see the setter as setRootView; assigning a different root changes which
         * layout those lookups use.
         */
        @JvmName("setRootView")
        set(rootView) {
            this.rootView = rootView
        }

    private var currentView: View? = null
    private var bottomImageView: ImageView? = null
    private var middleImageView: ImageView? = null
    /**
     * Screen coordinates of the bottom image, so it is compared with rawX and rawY rather than x
     * and y.
     */
    private var bottomImageRect=Rect()
    private var startY = 0f
    private var startX = 0f
    /**
     * Time of the last press in milliseconds; 0 means no press has been recorded yet.
     */
    private var createTime : Long = 0
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Shows the too-short toast, hides input_panel_input and removes this view; each new press
     * removes any pending posting of it.
     */
    private val runnable = Runnable {
        context?.let {
            it.showToast(R.string.voice_speak_short)
            (it as Activity).findViewById<View>(R.id.input_panel_input)?.visibility = View.GONE
        }
        (parent as ViewGroup).removeView(this@VoiceRecordView)
    }

    fun setTouchEvent(event: MotionEvent) {
        when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                handler.removeCallbacks(runnable)
                createTime =  System.currentTimeMillis()
                startX=event.x
                startY=event.y
                // Before setDownEvent has measured the rectangle it is empty, so a press here
                // falls on the middle image.
                val view = if(bottomImageRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    bottomImageView
                }else{
                    middleImageView
                }
                currentView=view
                switchStated(view == bottomImageView)
                sendDatToUnity("StartRecord")
            }
            MotionEvent.ACTION_UP -> {
                // A release under one second cancels, e.g. 800 ms gives the toast and
                // CancelRecord, while 1500 ms over the bottom image sends DoneRecord.
                if(createTime == 0L || System.currentTimeMillis() - createTime < 1000L) {
                    context.showToast(R.string.voice_speak_short)
                    sendDatToUnity(state = "CancelRecord")
                } else {
                    // Where the finger is lifted decides between sending and cancelling.
                    val view = if(bottomImageRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                        bottomImageView
                    }else{
                        middleImageView
                    }
                    currentView = view
                    if(view == bottomImageView){
                        sendDatToUnity("DoneRecord")
                    }else {
                        sendDatToUnity(state = "CancelRecord")
                    }
                }

                //录音结束，移除当前视图
                val viewGroup = this.parent as ViewGroup
                // Every release path removes the view; viewGroup is kept so input_panel_input can
                // still be found after this view has left it.
                viewGroup.removeView(this)
                //删除点之后把输入框显示
                val inputPanelInput= viewGroup.findViewById<View>(R.id.input_panel_input)
               inputPanelInput?.let{
                   it.visibility = View.VISIBLE
               }
            }
            // A system cancel always cancels the recording; the safe cast skips removal if the
            // view is already detached.
            MotionEvent.ACTION_CANCEL -> {
                sendDatToUnity(state = "CancelRecord")
                val viewGroup = this.parent as? ViewGroup
                viewGroup?.removeView(this)
                viewGroup?.findViewById<View>(R.id.input_panel_input)?.visibility = View.VISIBLE
            }
            // Moving only updates currentView and the visuals; nothing is sent to Unity.
            MotionEvent.ACTION_MOVE ->{
                val x = event.rawX
                val y = event.rawY
                currentView = if(bottomImageRect.contains(x.toInt(), y.toInt())) {
                    bottomImageView
                }else{
                    middleImageView
                }
                Log.e(TAG,"setTouchEvent : $currentView")
                switchStated(currentView == bottomImageView)
            }
        }

    }


    /**
     * Starts a press with the bottom image preselected and the recording look shown; rootView is
     * always set because every constructor runs createView.
     */
    fun setDownEvent(event: MotionEvent) {
        // 取消 runnable
        handler.removeCallbacks(runnable)
        createTime =  System.currentTimeMillis()
        startX = event.x
        startY = event.y
        Log.e(TAG,"setDownEvent: $currentView")

        val view = rootView!!.findViewById<ImageView>(R.id.voice_send_bottom)
        currentView = view
        switchStated(true)
        // Measured after the current message so layout has placed the image; moves handled before
        // this runs still use the previous rectangle.
        post {
            view?.getGlobalVisibleRect(bottomImageRect)
            Log.e(TAG,"createView: $bottomImageRect")
        }

        sendDatToUnity("StartRecord")
    }



    /**
     * Inflates with attachToRoot true, so the layout becomes a child of this view, then shows the
     * recording look.
     */
    private fun createView(context: Context):View? {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_voice_send,this@VoiceRecordView,true) as ViewGroup
        bottomImageView = rootView!!.findViewById(R.id.voice_send_bottom)
        middleImageView = rootView!!.findViewById(R.id.voice_send_middle)
        switchStated(true)
       return rootView;
    }

    /**
     * Hit tests the direct children of rootView in screen coordinates with inclusive edges; the
     * first child in index order that contains the point wins.
     */
    private fun findTouchedChildView(x: Float, y: Float): View? {
        rootView?.let{ parent ->
            for (i in 0 until parent.childCount) {
                val childView = parent.getChildAt(i)
                val left = IntArray(2).run { childView.getLocationOnScreen(this); this[0] }
                val top = IntArray(2).run { childView.getLocationOnScreen(this); this[1] }
                val right = left + childView.width
                val bottom = top + childView.height
                if (x >= left && x <= right && y >= top && y <= bottom) {
                    return childView
                }
            }
        }
        return null
    }

    /**
     * true shows the recording look with the voice_slide_cancel and voice_loosen_send hints; false
     * shows the cancel look with voice_loosen_cancel and voice_voice.
     */
    private fun switchStated(isRecord: Boolean) {
        rootView?.let { parent ->
            val voiceSendTop = parent.findViewById<ImageView>(R.id.voice_send_top)
            val voiceSendMiddle = parent.findViewById<ImageView>(R.id.voice_send_middle)
            val voiceSendMiddleTxt = parent.findViewById<ImageView>(R.id.voice_send_middle_iv)
            val voiceSendBottom = parent.findViewById<ImageView>(R.id.voice_send_bottom)


            val top_txt = parent.findViewById<TextView>(R.id.voice_send_middle_txt)
            val bottom_txt = parent.findViewById<TextView>(R.id.voice_send_bottom_txt)


            if (isRecord) {
                 voiceSendTop.setImageDrawable(getThemeDrawable(context,R.drawable.voice_recording))
                 voiceSendMiddle.setImageDrawable(getThemeDrawable(context,R.drawable.voice_send_middle))
                 voiceSendBottom.setImageDrawable(getThemeDrawable(context,R.drawable.voice_send_bottom_check))
                 voiceSendMiddleTxt.setImageDrawable(getThemeDrawable(context,R.drawable.voice_record_dark))
                 top_txt.setText(R.string.voice_slide_cancel)
                 bottom_txt.setText(R.string.voice_loosen_send)
            } else {
                 voiceSendTop.setImageDrawable(getThemeDrawable(context,R.drawable.voice_recoed_cancel))
                 voiceSendMiddle.setImageDrawable(getThemeDrawable(context,R.drawable.voice_send_middle_check))
                 voiceSendMiddleTxt.setImageDrawable(getThemeDrawable(context,R.drawable.voice_record_light))
                 voiceSendBottom.setImageDrawable(getThemeDrawable(context,R.drawable.voice_recoed))
                 top_txt.setText(R.string.voice_loosen_cancel)
                 bottom_txt.setText(R.string.voice_voice)

            }
        }
    }

    /**
     * Wraps the state in a fixed InputPanel message under action Voice_Record and field option,
     * then sends it through NativeInterface.
     */
    private fun sendDatToUnity(state: String) {
        val json = "{\"moudle\":\"InputPanel\",\"data\":{\"action\":\"Voice_Record\",\"data\":{\"option\":\"${state}\"}}}"
        val recordSatue = JSONHelper(json)
        NativeInterface.nativeInterface.sendDataToUnity(recordSatue.toString())
    }

}

private const val TAG = "VoiceRecordView"
