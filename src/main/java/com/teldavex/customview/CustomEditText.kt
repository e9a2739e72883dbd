package com.teldavex.customview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** An EditText that tells a listener after text was pasted from the context menu. */
class CustomEditText : AppCompatEditText {

    private var pasteListener: (() -> Unit)? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setPasteListener(listener: () -> Unit) {
        pasteListener = listener
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        val handled = super.onTextContextMenuItem(id)
        // Called after the paste, so the listener reads the new text.
        if (id == android.R.id.paste) pasteListener?.invoke()
        return handled
    }
}
