/*
 * Supplies an Effect whose draw does nothing at all; the duration, interpolator and repeat mode
 * given to the constructor are only stored and handed back by the getters.
 */
package com.takusemba.spotlight.effet

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.view.animation.LinearInterpolator
import java.util.concurrent.TimeUnit

class EmptyEffect(
    private val duration: Long = DEFAULT_DURATION,
    private val interpolator: TimeInterpolator = DEFAULT_INTERPOLATOR,
    private val repeatMode: Int = ValueAnimator.REVERSE
) : Effect {

    override fun getDuration(): Long {
        return duration
    }

    override fun getInterpolator(): TimeInterpolator {
        return interpolator
    }

    /**
     * Defaults to ValueAnimator.REVERSE, so a repeating animation that uses this value runs
     * forward and then back.
     */
    override fun getRepeatMode(): Int {
        return repeatMode
    }

    /**
     * Draws nothing, whatever point, scale or paint are given.
     */
    override fun draw(canvas: Canvas, point: PointF, scale: Float, paint: Paint) {

    }

    companion object {

        /**
         * Milliseconds converted to milliseconds is unchanged, so the default duration is 0.
         */
        private val DEFAULT_DURATION = TimeUnit.MILLISECONDS.toMillis(0)

        /**
         * A linear interpolator maps elapsed fraction to progress one to one: 0.25 gives 0.25.
         */
        private val DEFAULT_INTERPOLATOR = LinearInterpolator()
    }
}
