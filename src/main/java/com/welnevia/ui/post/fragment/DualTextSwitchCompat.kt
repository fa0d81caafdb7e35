/*
 * Draws a switch that shows two fixed string resources, one at its left edge and one at its right,
 * in place of its own on/off labels. Each constructor calls init to set up one paint and one Rect,
 * which onDraw reuses to measure and place both strings on every draw.
 */
package com.welnevia.ui.post.fragment

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet

import androidx.appcompat.widget.SwitchCompat

import com.lorritix.videoflow.R

class DualTextSwitchCompat : SwitchCompat {

    private lateinit var textPaint: Paint
    private lateinit var textBounds: Rect

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Copies the switch's text size once, at construction, so later text size changes do
            // not reach this paint.
            textSize = this@DualTextSwitchCompat.textSize
            color = Color.parseColor("#FF3D3D3D")
        }
        textBounds = Rect()

        // Empty on/off labels keep the thumb blank, so only the strings painted in onDraw show.
        this.textOn = ""
        this.textOff = ""
        showText = true
    }

    override fun onDraw(canvas: Canvas) {
        // The parent draws first, so both strings paint over the track and thumb.
        super.onDraw(canvas)

        val leftText = context.getString(R.string.suggest)
        val rightText = context.getString(R.string.new_post)

        // Vẽ text bên trái
        textPaint.getTextBounds(leftText, 0, leftText.length, textBounds)
        val leftX = 10f
        // The baseline is the vertical centre plus half the text height: height 48 and text height
        // 20 give y 34.
        val leftY = height / 2f + textBounds.height() / 2f
        canvas.drawText(leftText, leftX, leftY, textPaint)

        // Vẽ text bên phải
        textPaint.getTextBounds(rightText, 0, rightText.length, textBounds)
        // The text is right-aligned with a 16px margin: width 200 and text width 60 give x 124.
        val rightX = width - textBounds.width() - 16
        val rightY = height / 2f + textBounds.height() / 2f
        canvas.drawText(rightText, rightX.toFloat(), rightY, textPaint)
    }
}
