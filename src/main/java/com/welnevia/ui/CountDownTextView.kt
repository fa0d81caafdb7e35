package com.welnevia.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.widget.TextView
import com.welnevia.R
import java.util.Timer
import java.util.TimerTask

/**
 * A TextView that runs a 30-second resend countdown. It shows "N s" once a second from a Timer,
 * then restores the label and allows clicks again at zero. Each tick is posted to the UI thread of
 * the activity the view's context must be, and does nothing while the view is detached. Detaching
 * cancels the Timer. Reattaching creates a new Timer and, if a countdown was running, continues it
 * from the current count.
 */
class CountDownTextView : TextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val initialValue = 30
    private var count = initialValue
    private var mTimer: Timer = Timer()
    private var timerTask: TimerTask? = null
    private var timerCancelled = false


    fun countDown() {
        isClickable = false
        // A call while a task exists does nothing, so repeated clicks cannot start parallel ticks.
        if (timerTask == null) {
            timerTask = object : TimerTask() {
                override fun run() {
                    (context as Activity).runOnUiThread {
                        Log.e("CountDownTextView", "run: isAttachedToWindow $isAttachedToWindow")
                        if (isAttachedToWindow) {
                            try {
                                // Starting from 30, the ticks at 0 to 29 seconds show 30 s down to
                                // 1 s; the tick at 30 seconds finds count 0, restores the label
                                // and resets count to 30.
                                if (count <= 0) {
                                    text = context.getString(R.string.core_get_core)
                                    setTextColor(Color.parseColor("#FFFFFFFF"))
                                    isEnabled = true
                                    isClickable = true
                                    count = initialValue
                                    timerTask?.cancel()
                                    timerTask = null
                                } else {
                                    text = "$count s"
                                    count--
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            try {
                mTimer.schedule(timerTask, 0, 1000)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (timerCancelled) {
            // A cancelled Timer cannot schedule again, since Timer.schedule throws
            // IllegalStateException after cancel, so a new one replaces it.
            mTimer = Timer()
            timerCancelled = false
            if (timerTask != null) {
                // Cleared so the null check in countDown lets it schedule a fresh task, keeping
                // the current count.
                timerTask = null
                countDown()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mTimer.cancel()
        timerCancelled = true
    }
}
