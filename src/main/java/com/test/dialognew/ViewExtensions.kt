/*
 * Extension helpers that hide the soft keyboard, rate-limit clicks, shrink a view while it is
 * pressed, and reveal invisible views. Both listener helpers keep their last-fire time in a local
 * variable captured by the listener closure. Each call therefore gets its own timer, and
 * installing a new listener resets it. The threshold is in milliseconds and is compared against
 * SystemClock.elapsedRealtime.
 */
package com.test.dialognew

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

fun Activity.hideKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // When nothing has focus, a new unattached View is used instead, and its window token is null.
    val view = currentFocus ?: View(this)
    imm.hideSoftInputFromWindow(view.windowToken, 0)
    window.decorView
}

fun View.setDebouncedClickListener(threshold: Long, action: () -> Unit?) {
    var lastClickTime = 0L
    setOnClickListener {
        // A click within threshold ms of the last accepted one is dropped. For example, with
        // threshold 500 and a click accepted at 1000, a click at 1300 is ignored and one at 1500
        // runs.
        if (SystemClock.elapsedRealtime() - lastClickTime < threshold) return@setOnClickListener
        action.invoke()
        // The time is stamped after the action returns, so the window counts from when the action
        // ends.
        lastClickTime = SystemClock.elapsedRealtime()
    }
}

/**
 * Shrinks the view to 90% while it is pressed, and runs the action on release only if the finger
 * stayed within the original bounds.
 */
fun View.setScaleTouchListener(threshold: Long, action: () -> Unit?) {
    var lastClickTime = 0L

    fun setScale(view: View, scale: Float) {
        view.scaleX = scale
        view.scaleY = scale
    }

    var hitRect: Rect? = null // Lưu vùng chạm ban đầu của View

    val touchListener = View.OnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Lưu lại vùng View khi chạm xuống
                hitRect = Rect(v.left, v.top, v.right, v.bottom)
                setScale(v, 0.9f)
                true
            }

            else -> {
                if (hitRect != null) {
                    // The event coordinates are relative to the view, so adding left and top maps
                    // them into the parent coordinates that hitRect uses. For example, left 100
                    // and event.x 30 give 130.
                    val x = v.left + event.x.toInt()
                    val y = v.top + event.y.toInt()
                    // Leaving the bounds restores the scale and returns false, but hitRect is
                    // kept. A later ACTION_UP outside the bounds also lands here, so the action
                    // does not run.
                    if (!hitRect!!.contains(x, y)) {
                        setScale(v, 1.0f) // Khôi phục scale nếu di chuyển ra khỏi vùng
                        return@OnTouchListener false
                    }
                }

                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        setScale(v, 1.0f)
                        // Unlike the debounced click, the time is stamped before the action runs.
                        // A release within threshold still consumes the event but skips the
                        // action.
                        if (SystemClock.elapsedRealtime() - lastClickTime < threshold) {
                            true
                        } else {
                            lastClickTime = SystemClock.elapsedRealtime()
                            action.invoke()
                            true
                        }
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        setScale(v, 1.0f)
                        true
                    }

                    else -> true
                }
            }
        }
    }

    // This replaces any earlier touch listener. Because ACTION_DOWN returns true, the view's own
    // click listener does not fire.
    setOnTouchListener(touchListener)
}


fun View.showView() {
    // Only an INVISIBLE view becomes VISIBLE, so a GONE view stays GONE.
    if (visibility == View.INVISIBLE) visibility = View.VISIBLE
}
