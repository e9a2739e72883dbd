// Stand-in for the Spotlight library (not served): one step of the tour, an anchor with a shape and an overlay view.
package com.takusemba.spotlight

import android.graphics.PointF
import android.view.View
import com.takusemba.spotlight.shape.Circle
import com.takusemba.spotlight.shape.Shape

class Target private constructor(
    private val anchorView: View?,
    private val anchorPoint: PointF,
    val shape: Shape,
    val overlay: View?,
    val listener: OnTargetListener?
) {

    /** The anchor's centre in the coordinates of [container]; an anchor view is read when shown. */
    fun anchorIn(container: View): PointF {
        val view = anchorView ?: return anchorPoint
        val at = IntArray(2)
        val origin = IntArray(2)
        view.getLocationInWindow(at)
        container.getLocationInWindow(origin)
        return PointF(at[0] - origin[0] + view.width / 2f, at[1] - origin[1] + view.height / 2f)
    }

    class Builder {
        private var anchorView: View? = null
        private var anchorPoint = PointF(0f, 0f)
        private var shape: Shape = Circle(100f)
        private var overlay: View? = null
        private var listener: OnTargetListener? = null

        fun setAnchor(view: View): Builder = apply { anchorView = view }

        fun setAnchor(x: Float, y: Float): Builder = apply {
            anchorView = null
            anchorPoint = PointF(x, y)
        }

        fun setShape(shape: Shape): Builder = apply { this.shape = shape }

        fun setOverlay(overlay: View): Builder = apply { this.overlay = overlay }

        fun setOnTargetListener(listener: OnTargetListener): Builder = apply { this.listener = listener }

        fun build(): Target = Target(anchorView, anchorPoint, shape, overlay, listener)
    }
}
