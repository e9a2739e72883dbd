package com.teldavex.customview

import android.text.TextUtils
import android.widget.TextView

/** Keeps a calculator result on one line; a result too long for it loses its first digits. */
object ResultViewHelper {

    fun setupTextView(tv: TextView) {
        tv.setSingleLine(true)
        tv.ellipsize = TextUtils.TruncateAt.START
    }
}
