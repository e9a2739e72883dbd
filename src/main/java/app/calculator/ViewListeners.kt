/*
 * Adds two View extensions that rate-limit taps. The first drops clicks that arrive within
 * interval milliseconds of the last handled click. The second also shrinks the view while it is
 * pressed, and runs the action on a release inside the bounds captured at press. Each listener
 * object keeps its own timestamp, so the limit applies per view.
 */
package app.calculator

import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View

fun View.setDebouncedClickListener(
    interval: Long,
    action: () -> Unit
) {
    setOnClickListener(object : View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(v: View?) {
            val now = SystemClock.elapsedRealtime()
            // The time comes from elapsedRealtime, which wall-clock changes do not move.
            // lastClickTime starts at 0, so the first click is measured against boot time.
            if (now - lastClickTime < interval) return

            action.invoke()
            // The time is taken after the action runs, so the interval counts from the end of a
            // slow action.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    })
}

fun View.setPressScaleListener(
    interval: Long,
    action: () -> Unit
) {
    setOnTouchListener(object : View.OnTouchListener {

        private var rect: Rect? = null
        private var lastPressTime = 0L

        private fun scale(target: View, value: Float) {
            target.scaleX = value
            target.scaleY = value
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {

            if (event.action == MotionEvent.ACTION_DOWN) {
                // The view's bounds, in parent coordinates, are recorded at press.
                rect = Rect(v.left, v.top, v.right, v.bottom)
                scale(v, 0.9f)

            } else {

                rect?.let {
                    // Event x and y are relative to the view, so adding left and top compares them
                    // in the same parent coordinates as rect. Once the pointer is outside, false
                    // is returned, and a release there never runs the action.
                    val inside = it.contains(
                        v.left + event.x.toInt(),
                        v.top + event.y.toInt()
                    )
                    if (!inside) {
                        scale(v, 1f)
                        return false
                    }
                }

                if (event.action == MotionEvent.ACTION_UP) {

                    scale(v, 1f)

                    val now = SystemClock.elapsedRealtime()
                    // A release that comes too soon is consumed without running the action and
                    // without moving lastPressTime.
                    if (now - lastPressTime < interval) return true

                    lastPressTime = SystemClock.elapsedRealtime()
                    action.invoke()
                }
                // A cancelled touch, e.g. taken by a scrolling parent, restores the size too.
                if (event.action == MotionEvent.ACTION_CANCEL) scale(v, 1f)
            }

            // Returning true on the down event keeps the rest of the gesture coming to this
            // listener.
            return true
        }
    })
}
