package com.takusemba.spotlight.g

import android.animation.TimeInterpolator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.animation.DecelerateInterpolator
import java.util.concurrent.TimeUnit

// a: height, b: width, c: corner radius, d: duration, e: interpolator
class b(
    private val a: Float,
    private val b: Float,
    private val c: Float,
    private val d: Long = f,
    private val e: TimeInterpolator = g
) : c {

    override fun getDuration(): Long {
        return d
    }

    override fun a(): TimeInterpolator {
        return e
    }

    override fun b(canvas: Canvas, point: PointF, value: Float, paint: Paint) {
        // The rectangle stays centred on point and scales with value: b = 200, a = 100, value 0.5
        // at (300, 300) gives 250..350 by 275..325.
        val left = point.x - (b / 2) * value
        val top = point.y - (a / 2) * value
        val right = point.x + (b / 2) * value
        val bottom = point.y + (a / 2) * value
        // The corner radius c is not scaled by value.
        canvas.drawRoundRect(RectF(left, top, right, bottom), c, c, paint)
    }

    companion object {

        private val f = TimeUnit.MILLISECONDS.toMillis(500)

        private val g = DecelerateInterpolator(2f)
    }
}
