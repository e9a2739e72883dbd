// Stand-in for the Spotlight library (not served): the hole cut around a target; the tree's g.a and g.b are its shapes.
package com.takusemba.spotlight.shape

import android.animation.TimeInterpolator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

/** Member names are those the tree's shapes (com.takusemba.spotlight.g.a and g.b) implement. */
interface Shape {
    /** Length of the reveal, in milliseconds. */
    fun getDuration(): Long

    /** Timing of the reveal. */
    fun a(): TimeInterpolator

    /** Draws the shape around point at the reveal fraction value (0..1). */
    fun b(canvas: Canvas, point: PointF, value: Float, paint: Paint)
}

/** The tree's circle shape: Circle(radius). */
typealias Circle = com.takusemba.spotlight.g.a

/** The tree's rounded rectangle shape: RoundedRectangle(height, width, radius). */
typealias RoundedRectangle = com.takusemba.spotlight.g.b
