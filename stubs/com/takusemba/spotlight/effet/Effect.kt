// Stand-in for the Spotlight library (not served): an effect drawn around a target; the tree's f.b is one.
package com.takusemba.spotlight.effet

import android.animation.TimeInterpolator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

/** Member names are those the tree's effect (com.takusemba.spotlight.f.b) implements. */
interface Effect {
    /** Length of one cycle, in milliseconds. */
    fun getDuration(): Long

    /** Timing of a cycle. */
    fun a(): TimeInterpolator

    /** How the cycle repeats (ValueAnimator.RESTART or REVERSE). */
    fun c(): Int

    /** Draws the effect around point at the cycle fraction scale (0..1). */
    fun b(canvas: Canvas, point: PointF, scale: Float, paint: Paint)
}
