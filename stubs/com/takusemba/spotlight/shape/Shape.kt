// Stand-in for the Spotlight library (not served): the hole cut around a target; the tree's Circle and RoundedRectangle are its shapes.
package com.takusemba.spotlight.shape

import android.animation.TimeInterpolator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

interface Shape {
    /** Length of the reveal, in milliseconds. */
    fun getDuration(): Long

    /** Timing of the reveal. */
    fun getInterpolator(): TimeInterpolator

    /** Draws the shape around point at the reveal fraction value (0..1). */
    fun draw(canvas: Canvas, point: PointF, value: Float, paint: Paint)
}
