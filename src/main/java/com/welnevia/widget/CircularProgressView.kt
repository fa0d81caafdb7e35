/*
 * Draws eight dots evenly spaced on a ring, each with a fixed alpha from bright to faint. The ring
 * spins because a ValueAnimator sweeps rotationAngle from 0 to 360 degrees every 1800 ms without
 * end, redrawing on each step. The animation starts when the view becomes visible or through
 * startProgress, and is cancelled on hide, on detach or by stopProgress.
 */
package com.welnevia.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.cos
import kotlin.math.sin

class CircularProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    /**
     * Must not exceed the length of alphaValues, since onDraw indexes that array by dot number.
     */
    private val dotCount = 8

    private var rotationAngle = 0f
    private var animator: ValueAnimator? = null

    private var dotRadius = 12f
    private var circleRadius = 30
    private var baseColor = Color.parseColor("#FFFFFFFF")

    // 预定义每个点的alpha值（从亮到暗）
    private val alphaValues = floatArrayOf(
        1.0f, 0.9f, 0.7f, 0.5f, 0.4f, 0.3f, 0.2f, 0.1f
    )

    /**
     * dotRadius is the shorter side divided by 13; for example, a 130 px view gives 10 px dots.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 根据视图大小动态调整点和半径
        dotRadius = w.coerceAtMost(h) / 13f
        // This is derived from the initial circleRadius of 30. For a 100px view it
        // gives 50 - 15 = 35.
        circleRadius = w.coerceAtMost(h) / 2 - 30 / 2
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val centerX = width / 2f
        val centerY = height / 2f


        for (i in 0 until dotCount) {
            // Each dot sits 360 / 8 = 45 degrees after the previous one, and all are offset by the
            // current rotationAngle.
            val angle = 360f / dotCount * i
            val radians = (rotationAngle + angle) * Math.PI / 180

            val x = centerX + circleRadius * cos(radians).toFloat()
            val y = centerY + circleRadius * sin(radians).toFloat()

            // 使用预定义的alpha值
            val alpha = (alphaValues[i] * 255).toInt()
            // Alpha comes only from alphaValues; baseColor supplies just its red, green and blue,
            // so any alpha it carries is ignored.
            paint.color = Color.argb(
                alpha,
                Color.red(baseColor),
                Color.green(baseColor),
                Color.blue(baseColor)
            )

            canvas.drawCircle(x, y, dotRadius, paint)
        }
    }

    private fun startAnimation() {
        if (visibility != VISIBLE) {

            return
        }
        // Each call creates a new animator and replaces the field; only startProgress checks
        // whether one is already running.
        animator = ValueAnimator.ofFloat(0f, 360f).apply {
            duration = 1800
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                rotationAngle = animation.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
    }

    /**
     * Android also calls this when an ancestor's visibility changes, with changedView set to that
     * ancestor; startAnimation then checks this view's own visibility.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // 可见性改变时的处理
        if (visibility == VISIBLE) {
            startAnimation()
        } else {
            animator?.cancel()
        }
    }

    // 提供开始/停止方法（便于外部控制）
    fun startProgress() {
        // "!= true" also covers a null animator, so the first call starts the animation.
        if (animator?.isRunning != true) {
            startAnimation()
        }
    }

    fun stopProgress() {
        animator?.cancel()
    }

    // 设置颜色
    fun setProgressColor(color: Int) {
        baseColor = color
        invalidate()
    }
}
