package com.teldavex.customview.autoTextSize

import android.content.Context
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that shrinks its text size, from the maximum down to 8sp, until the text fits its
 * width on one line. The maximum starts as the size set in the layout.
 */
class AutofitTextView : AppCompatTextView {

    private var ready = false
    private var maxTextSizePx = 0f
    private val fitPaint = TextPaint()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        maxTextSizePx = textSize
        ready = true
    }

    fun setMaxTextSize(unit: Int, size: Float) {
        maxTextSizePx = TypedValue.applyDimension(unit, size, resources.displayMetrics)
        refit()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // The superclass constructor sets the text before this class is initialised.
        if (ready) refit()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw) refit()
    }

    private fun refit() {
        val available = width - compoundPaddingLeft - compoundPaddingRight
        if (available <= 0) return
        val minTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, resources.displayMetrics)
        val content = text.toString()
        fitPaint.set(paint)
        var size = maxTextSizePx
        fitPaint.textSize = size
        while (size > minTextSizePx && fitPaint.measureText(content) > available) {
            size = maxOf(minTextSizePx, size - 1f)
            fitPaint.textSize = size
        }
        if (size != textSize) setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}
