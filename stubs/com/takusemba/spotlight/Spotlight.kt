// Stand-in for the Spotlight library (not served): a full-screen overlay that walks its targets in order.
package com.takusemba.spotlight

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Unlike the library, this class has no previous(), show(index) or container option, so the
 * overlay is always added to the activity's decor view.
 */
class Spotlight private constructor(
    activity: Activity,
    private val targets: List<Target>,
    backgroundColor: Int,
    private val duration: Long,
    private val interpolator: TimeInterpolator,
    private val listener: OnSpotlightListener?
) {

    private val container = activity.window.decorView as ViewGroup
    private val view = SpotlightView(activity, backgroundColor)
    private var index = -1

    /** Covers the screen and shows the first target. */
    fun start() {
        if (view.parent != null) return
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(duration).setInterpolator(interpolator).start()
        listener?.onStarted()
        next()
    }

    /** Leaves the current target and shows the next one; after the last one the tour ends. */
    fun next() {
        if (view.parent == null) return
        val nextIndex = index + 1
        // The current target is dropped at once here, whereas the library first plays that
        // target's closing animation before it shows the next one.
        leaveCurrent()
        if (nextIndex >= targets.size) {
            finish()
            return
        }
        index = nextIndex
        val target = targets[index]
        target.overlay?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            view.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        view.show(target)
        target.listener?.onStarted()
    }

    /** Ends the tour: removes the overlay and tells the listener. */
    fun finish() {
        if (view.parent == null) return
        leaveCurrent()
        view.animate().cancel()
        // The overlay is removed at once here, whereas the library first fades it out over the
        // duration and only then removes it and calls onEnded.
        container.removeView(view)
        listener?.onEnded()
    }

    private fun leaveCurrent() {
        val target = targets.getOrNull(index) ?: return
        index = -1
        target.overlay?.let { view.removeView(it) }
        view.show(null)
        target.listener?.onEnded()
    }

    /** Draws the background with the current target's shape cut out, under the target's overlay. */
    private class SpotlightView(context: Context, private val backgroundColor: Int) : FrameLayout(context) {
        private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
        private var target: Target? = null
        private var reveal = 0f
        private var animator: ValueAnimator? = null

        init {
            setWillNotDraw(false)
            // Touches stop here instead of reaching the screen below.
            isClickable = true
        }

        fun show(next: Target?) {
            animator?.cancel()
            target = next
            reveal = 0f
            if (next != null) {
                animator = ValueAnimator.ofFloat(0f, 1f).apply {
                    duration = next.shape.getDuration()
                    interpolator = next.shape.getInterpolator()
                    addUpdateListener {
                        reveal = it.animatedValue as Float
                        invalidate()
                    }
                    start()
                }
            }
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
            canvas.drawColor(backgroundColor)
            target?.let { it.shape.draw(canvas, it.anchorIn(this), reveal, clearPaint) }
            canvas.restoreToCount(layer)
        }
    }

    class Builder(private val activity: Activity) {
        private var targets: List<Target> = emptyList()
        private var backgroundColor = 0xB3000000.toInt()
        private var duration = 1000L
        private var interpolator: TimeInterpolator = DecelerateInterpolator(2f)
        private var listener: OnSpotlightListener? = null

        fun setTargets(targets: List<Target>): Builder = apply { this.targets = targets.toList() }

        fun setBackgroundColorRes(@ColorRes colorRes: Int): Builder = apply {
            backgroundColor = ContextCompat.getColor(activity, colorRes)
        }

        fun setDuration(duration: Long): Builder = apply { this.duration = duration }

        fun setAnimation(interpolator: TimeInterpolator): Builder = apply { this.interpolator = interpolator }

        fun setOnSpotlightListener(listener: OnSpotlightListener): Builder = apply { this.listener = listener }

        fun build(): Spotlight = Spotlight(activity, targets, backgroundColor, duration, interpolator, listener)
    }
}
