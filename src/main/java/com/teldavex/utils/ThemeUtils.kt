package com.teldavex.utils

import android.content.Context
import android.util.TypedValue

object ThemeUtils {

    /** The colour a theme attribute holds, following references (as BaseCurrencyActivity does). */
    fun Context.resolveThemeColor(attr: Int): Int {
        val typedValue = TypedValue()
        theme.resolveAttribute(attr, typedValue, true)
        return typedValue.data
    }
}
