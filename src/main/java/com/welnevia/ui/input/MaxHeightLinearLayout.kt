package com.welnevia.ui.input

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

private const val TAG = "MaxHeightLinearLayout"

class MaxHeightLinearLayout : LinearLayout {
    private var maxLintHeight = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // The measured height is capped at the smaller of the max and the parent's size and keeps the
        // parent's mode (UNSPECIFIED becomes AT_MOST), so EXACTLY forces it and AT_MOST caps it; 0 or less keeps normal measuring.
        if (maxLintHeight > 0) {
            val cappedHeight = if (heightMode == MeasureSpec.UNSPECIFIED) maxLintHeight else minOf(heightSize, maxLintHeight)
            val cappedMode = if (heightMode == MeasureSpec.UNSPECIFIED) MeasureSpec.AT_MOST else heightMode
            val maxHeightMeasureSpec = MeasureSpec.makeMeasureSpec(cappedHeight, cappedMode)
            super.onMeasure(widthMeasureSpec, maxHeightMeasureSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Pixels; takes effect on the next measure pass.
     */
    fun setMaxLintHeight(maxHeight: Int) {
        maxLintHeight = maxHeight

    }
}
