/*
 * Draws a circle centred on the given point with the paint passed in, its radius being value times
 * the fixed radius; the duration and interpolator are only stored and handed back by the getters.
 */
package com.takusemba.spotlight.shape

import android.animation.TimeInterpolator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.view.animation.DecelerateInterpolator
import java.util.concurrent.TimeUnit

/**
 * At value 1 draw uses radius as it is, and value 0 shrinks the circle to a point.
 */
class Circle(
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

    override fun draw(canvas: Canvas, point: PointF, value: Float, paint: Paint) {
        // The radius scales linearly with value: radius 100 and value 0.5 draw radius 50 around
        // point.
        canvas.drawCircle(point.x, point.y, value * radius, paint)
    }

    companion object {

        /**
         * Default timing is 500 ms, decelerating with factor 2.
         */
        private val DEFAULT_DURATION = TimeUnit.MILLISECONDS.toMillis(500)

        private val DEFAULT_INTERPOLATOR = DecelerateInterpolator(2f)
    }
}
