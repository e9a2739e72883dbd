package com.takusemba.spotlight.f

import android.animation.TimeInterpolator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.view.animation.LinearInterpolator
import java.util.concurrent.TimeUnit

// a: duration, b: interpolator, c: padding
class b(
    private val a: Long = d,
    private val b: TimeInterpolator = e,
    private val c: Int = 2
) : a {

    override fun getDuration(): Long {
        return a
    }

    override fun a(): TimeInterpolator {
        return b
    }

    override fun c(): Int {
        return c
    }

    /**
     * Draws nothing, whatever point, scale or paint are given.
     */
    override fun b(canvas: Canvas, point: PointF, scale: Float, paint: Paint) {

    }

    companion object {

        /**
         * Milliseconds converted to milliseconds is unchanged, so the default duration is 0.
         */
        private val d = TimeUnit.MILLISECONDS.toMillis(0)

        private val e = LinearInterpolator()
    }
}
