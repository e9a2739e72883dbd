package com.teldavex.utils

import android.view.View
import app.calculator.setDebouncedClickListener

object ClickUtils {

    /** A click listener that drops taps within 500 ms of the last handled one. */
    fun setOnClick(view: View, action: () -> Unit) = view.setDebouncedClickListener(500L, action)
}
