package com.takusemba.spotlight.g

import android.animation.TimeInterpolator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.view.animation.DecelerateInterpolator
import java.util.concurrent.TimeUnit

// a: radius, b: duration, c: interpolator
class a(
        private val a: Float,
        private val b: Long = d,
        private val c: TimeInterpolator = e
) : c {

    override fun getDuration(): Long {
        return b
    }

    override fun a(): TimeInterpolator {
        return c
    }

    override fun b(canvas: Canvas, point: PointF, value: Float, paint: Paint) {
        // The radius scales linearly with value: a = 100 and value 0.5 draw radius 50 around
        // point.
        canvas.drawCircle(point.x, point.y, value * a, paint)
    }

    companion object {

        /**
         * Default timing is 500 ms, decelerating with factor 2.
         */
        private val d = TimeUnit.MILLISECONDS.toMillis(500)

        private val e = DecelerateInterpolator(2f)
    }
}
