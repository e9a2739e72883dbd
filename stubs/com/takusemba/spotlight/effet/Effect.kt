// Stand-in for the Spotlight library (not served): an effect drawn around a target; the tree's EmptyEffect is one.
package com.takusemba.spotlight.effet

import android.animation.TimeInterpolator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

interface Effect {
    /** Length of one cycle, in milliseconds. */
    fun getDuration(): Long

    /** Timing of a cycle. */
    fun getInterpolator(): TimeInterpolator

    /** How the cycle repeats (ValueAnimator.RESTART or REVERSE). */
    fun getRepeatMode(): Int

    /** Draws the effect around point at the cycle fraction scale (0..1). */
    fun draw(canvas: Canvas, point: PointF, scale: Float, paint: Paint)
}
