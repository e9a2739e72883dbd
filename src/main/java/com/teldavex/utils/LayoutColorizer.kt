package com.teldavex.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.widget.LinearLayout

/**
 * Paints a layout's background from hex colour strings: a top-to-bottom gradient through the
 * overlay, main dark and primary mid colours, under a flat ad overlay tint.
 */
class LayoutColorizer(context: Context?, private val layout: LinearLayout) {

    fun setColors(overlayColor: String, mainDarkColor: String, primaryMidColor: String, adOverlayColor: String) {
        val gradient = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(Color.parseColor(overlayColor), Color.parseColor(mainDarkColor), Color.parseColor(primaryMidColor))
        )
        val overlay = ColorDrawable(Color.parseColor(adOverlayColor))
        layout.background = LayerDrawable(arrayOf<Drawable>(gradient, overlay))
    }
}
