/*
 * Draws a rounded rectangle centred on the given point whose width and height scale with the
 * animation value, while the corner radius stays fixed; the duration and interpolator are only
 * stored and returned by the getters, defaulting to 500 ms with a factor-2 decelerate.
 */
package com.takusemba.spotlight.shape

import android.animation.TimeInterpolator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.animation.DecelerateInterpolator
import java.util.concurrent.TimeUnit

/**
 * The constructor takes height before width, so a positional call must keep that order.
 */
class RoundedRectangle(
    private val height: Float,
    private val width: Float,
    private val radius: Float,
    private val duration: Long = DEFAULT_DURATION,
    private val interpolator: TimeInterpolator = DEFAULT_INTERPOLATOR
) : Shape {

    override fun getDuration(): Long {
        return duration
    }

    override fun getInterpolator(): TimeInterpolator {
        return interpolator
    }

    /**
     * At value 1 the full width and height are drawn, and at value 0 the rectangle collapses onto
     * point.
     */
    override fun draw(canvas: Canvas, point: PointF, value: Float, paint: Paint) {
        // The rectangle stays centred on point and scales with value: width 200, height 100, value 0.5
        // at (300, 300) gives 250..350 by 275..325.
        val left = point.x - (width / 2) * value
        val top = point.y - (height / 2) * value
        val right = point.x + (width / 2) * value
        val bottom = point.y + (height / 2) * value
        // The corner radius is not scaled by value.
        canvas.drawRoundRect(RectF(left, top, right, bottom), radius, radius, paint)
    }

    companion object {

        private val DEFAULT_DURATION = TimeUnit.MILLISECONDS.toMillis(500)

        private val DEFAULT_INTERPOLATOR = DecelerateInterpolator(2f)
    }
}
