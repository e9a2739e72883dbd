/*
 * Drives an on-screen numeric keypad that edits a number shown in a CustomEditText while the
 * system keyboard stays hidden. The raw number lives in buffer as digits with '.' for the decimal
 * point, while the field shows '.' for grouping and ',' for decimals. Each key handler first edits
 * buffer at the position mapped from the field's cursor, then calls updateText to reformat, place
 * the cursor and notify the listener. The mapping subtracts the grouping dots left of the cursor,
 * so helpers must read the cursor from the field before updateText replaces its text.
 * syncBufferFromText works in the reverse direction, on taps and pastes.
 */
package com.teldavex.customview

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.config.ResourceIds
import com.teldavex.utils.AnimationHelper
import currency.currencyconverter.currencyexchangeapp.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

@SuppressLint("ClickableViewAccessibility")
class CalculatorKeyboard(
    viewGroup: ViewGroup,
    ed_current_number: CustomEditText,
    private var listener: OnValueChangedListener?
) {
    private val keyboardContainer: ViewGroup = viewGroup
    private val editText: CustomEditText = ed_current_number
    /**
     * Raw number edited by the keys: digits and at most one '.', with no grouping marks; empty
     * means zero, and the field then shows "0".
     */
    private var buffer = StringBuilder()
    /**
     * Last value passed to the listener. It starts at 1.0, so the multi-zero keys work before any
     * edit, and they stay off while it is 0.0.
     */
    private var lastValue: Double = 1.0
    /**
     * Cursor position computed by the helpers in display coordinates; updateText clamps it to the
     * new text and applies it after setText.
     */
    private var selectionStart = 0

    /**
     * Inflating with the container as root attaches the layout to it and returns the container
     * itself, so keyboardView is the container. It is declared before init, so it already exists
     * when bindKeyListeners runs.
     */
    private val keyboardView =
        LayoutInflater.from(keyboardContainer.context).inflate(R.layout.layout_keyboard_num, keyboardContainer)


    init {
        disableSoftKeyboard()
        bindKeyListeners()
        bindEditTextListeners()
    }

    /**
     * Receives the parsed value after every redraw, including 0.0 when the buffer is emptied.
     */
    interface OnValueChangedListener {
        fun onValueChanged(value: Double)
    }

    private fun showMaxLengthToast() {
        Toast.makeText(keyboardContainer.context, "maximum length", Toast.LENGTH_LONG).show()
    }

    private fun parseValue(valueStr: String): Double {
        return try {
            when {
                valueStr.length == 1 && valueStr[0] == '-' -> 0.0
                valueStr.isNotEmpty() -> valueStr.toDouble()
                else -> 0.0
            }
        } catch (e: Exception) {
            Toast.makeText(keyboardContainer.context, "the input data cannot be formatted", Toast.LENGTH_LONG).show()
            0.0
        }
    }

    /**
     * Maps the field cursor to a buffer index by subtracting the grouping dots left of it; with
     * the cursor at 0, nothing is inserted. Field "1.234" with cursor 5 gives index 4 and buffer
     * "1234.". The cursor moves one step right only when it sat at the end of the text.
     */
    private fun insertCharAtCursor(buffer: StringBuilder, char: Char) {
        try {

            selectionStart = editText.selectionStart
            if (selectionStart > 0) {
                val str = editText.text.toString().substring(0, selectionStart)
                val countPoint: Int = str.count { it == '.' }
                val index: Int = selectionStart - countPoint
                buffer.insert(index, char)
                if (selectionStart == editText.length()) {
                    selectionStart++
                }
            }
        } catch (e: Exception) {
            Toast.makeText(
                keyboardContainer.context,
                "If you have an error, please try again",
                Toast.LENGTH_LONG
            ).show()
        }

    }

    /**
     * A trailing '.' is dropped before parsing, so "12." reports 12.0 while the field shows "12,".
     * The integer part is formatted with grouping and the fraction is appended as typed, so "1.50"
     * shows as "1,50" without trimming. A leading '.' shows as "0,".
     */
    private fun updateText(buffer: StringBuilder) {
        try {
            if (buffer.isNotEmpty()) {
                val value = parseValue(if (buffer.last() == '.') buffer.substring(
                    0,
                    buffer.length - 1
                ) else buffer.toString())
                var formatted: String
                val separator = buffer.indexOf(".")
                formatted = if (separator == 0) {
                    "0,${buffer.substring(separator + 1)}"
                } else if (separator == -1) {
                    formatValue(value)
                } else {
                    val beforeString = formatValue(parseValue(buffer.substring(0, separator)))
                    "$beforeString,${buffer.substring(separator + 1)}"
                }
                editText.setText(formatted)
                // Clamped because the computed cursor can run past a new text that lost a grouping
                // dot.
                if (selectionStart > formatted.length) selectionStart = formatted.length
                if (selectionStart < 0) selectionStart = 0
                if (selectionStart > formatted.length) selectionStart = formatted.length
                editText.setSelection(selectionStart)
                // The listener fires on every redraw, before lastValue is updated.
                listener?.onValueChanged(value)
                lastValue = value
            } else {
                // An empty buffer shows "0" and reports 0.0, which also turns the multi-zero keys
                // off.
                lastValue = 0.0
                editText.setText(formatValue(0.0))
                listener?.onValueChanged(0.0)
            }
        } catch (e: Exception) {
            Toast.makeText(
                keyboardContainer.context,
                "If you have an error, please try again",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * size is the number of integer digits shown before the insert: the text length minus grouping
     * dots, or the position of ',' minus those dots when a fraction is present. Field "123" with
     * cursor 3 gives size 3, then buffer "1234" and cursor 5 in "1.234".
     */
    private fun insertDigit(buffer: StringBuilder, digit: Int) {
        try {
            selectionStart = editText.selectionStart
            val str = editText.text.toString()
            var beforeStr = str.substring(0, selectionStart)
            val countPoint: Int = beforeStr.count { it == '.' }
            val countPointAll: Int = str.count { it == '.' }
            val sepIndex: Int = str.indexOf(',')
            var size: Int = str.length - countPointAll
            if (sepIndex != -1) {
                size = sepIndex - countPointAll
            }
            if (buffer.isNotEmpty()) {
                // Grouping dots left of the cursor are absent from buffer, so they are subtracted:
                // cursor 3 in "1.234" maps to buffer index 2.
                val index: Int = selectionStart - countPoint
                buffer.insert(index, digit.toString())
                // A zero in front of the integer digits is dropped, as the display shows none:
                // "0" and then 5 give "5".
                if (buffer.length > 1 && buffer[0] == '0' && buffer[1] != '.') {
                    buffer.deleteCharAt(0)
                    selectionStart--
                }
                // A new thousands separator appears when the integer part grows past a multiple of
                // three; a digit after ',' adds none.
                if (size % 3 == 0 && (sepIndex == -1 || selectionStart <= sepIndex)) {
                    selectionStart += 2
                } else {
                    selectionStart++
                }
            } else {
                // With an empty buffer the digit becomes the whole number, whatever the cursor;
                // the field was showing "0".
                buffer.append(digit.toString())
                selectionStart = 1
            }
        } catch (e: Exception) {
            Toast.makeText(
                keyboardContainer.context,
                "If you have an error, please try again",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Removes the buffer character left of the cursor, using the same dot-subtracting mapping as
     * insertDigit. When the integer part had 3n+1 digits and the cursor is in it, a grouping dot
     * vanishes too, so the cursor moves back two: "1.234" with cursor 5 loses '4' and becomes
     * "123" with cursor 3.
     */
    private fun deleteCharBeforeCursor(buffer: StringBuilder) {
        try {
            selectionStart = editText.selectionStart
            val str = editText.text.toString()
            val beforeStr = str.substring(0, selectionStart)
            val countPoint: Int = beforeStr.count { it == '.' }
            val countPointAll: Int = str.count { it == '.' }
            val sepIndex: Int = str.indexOf(',')
            var size: Int = str.length - countPointAll
            if (sepIndex != -1) {
                size = sepIndex - countPointAll
            }
            val index: Int = selectionStart - countPoint
            Log.d("sizeTest", "$selectionStart  $sepIndex ")
            // A cursor just after a grouping dot maps to the digit before that dot: cursor 2 in
            // "1.234" removes the '1'.
            buffer.deleteCharAt(index - 1)
            // The display shows a lone fraction as "0,", so the buffer keeps that zero too.
            if (buffer.startsWith('.')) buffer.insert(0, '0')
            if (size % 3 != 1 || (sepIndex != -1 && sepIndex < selectionStart)) {
                selectionStart--
            } else selectionStart -= 2

        } catch (e: Exception) {
            Toast.makeText(
                keyboardContainer.context,
                "If you have an error, please try again",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Italian symbols give '.' for grouping and ',' for decimals, with groups of three and up to
     * six fraction digits, so 1234567.5 becomes "1.234.567,5". If formatting fails, it shows a
     * toast and yields "0".
     */
    private fun formatValue(value: Double): String {
        try {
            val dfs = DecimalFormatSymbols(Locale.ITALIAN)
            val decimalFormat = DecimalFormat("#,###,###.######", dfs)
            return decimalFormat.format(value).trim()
        } catch (e: Exception) {
            Toast.makeText(keyboardContainer.context, "the input data cannot be formatted", Toast.LENGTH_LONG).show()
            return "0"
        }
    }

    /**
     * Focus goes to the field and the system keyboard is kept from opening on focus, so input
     * comes from these keys.
     */
    private fun disableSoftKeyboard() {
        editText.requestFocus()
        editText.setShowSoftInputOnFocus(false)
    }

    /**
     * Both a paste and a tap re-read buffer from the field, since its text can change without
     * passing through these keys.
     */
    private fun bindEditTextListeners() {
        editText.setPasteListener { onPasteClick() }
        editText.setOnClickListener(::onEditTextClick)
    }

    private fun onPasteClick(): Unit {
        syncBufferFromText()
        updateText(buffer)
    }

    /**
     * The keyboard slides in only when its visibility is GONE; otherwise only the buffer sync
     * happens.
     */
    private fun onEditTextClick(v: View) {
        syncBufferFromText()
        if (keyboardContainer.visibility == View.GONE) {
            val animator = AnimationUtils.loadAnimation(keyboardContainer.context, R.anim.slide_in_from_bottom)
            keyboardContainer.visibility = View.VISIBLE
            keyboardContainer.animation = animator
        }
    }

    /**
     * Each key is looked up in the inflated container. The delete key gets a click for a
     * one-character backspace and a long click that clears everything.
     */
    private fun bindKeyListeners() {
        with(keyboardView) {
            findViewById<TextView>(ResourceIds.RES_ID_KEY_0).setOnClickListener(::onKey0)
            findViewById<TextView>(ResourceIds.RES_ID_KEY_1).setOnClickListener(::onKey1)
            findViewById<TextView>(ResourceIds.RES_ID_KEY_2).setOnClickListener(::onKey2)
            findViewById<TextView>(ResourceIds.RES_ID_KEY_3).setOnClickListener(::onKey3)
            findViewById<TextView>(ResourceIds.RES_ID_KEY_4).setOnClickListener(::onKey4)
            findViewById<TextView>(ResourceIds.RES_ID_KEY_5).setOnClickListener(::onKey5)
            findViewById<TextView>(ResourceIds.RES_ID_KEY_6).setOnClickListener(::onKey6)
            findViewById<TextView>(ResourceIds.RES_ID_KEY_7).setOnClickListener(::onKey7)
            findViewById<TextView>(ResourceIds.RES_ID_KEY_8).setOnClickListener(::onKey8)
            findViewById<TextView>(ResourceIds.RES_ID_KEY_9).setOnClickListener(::onKey9)
            findViewById<TextView>(ResourceIds.RES_ID_KEY_DOT).setOnClickListener(::onDecimalKey)

            findViewById<ImageView>(ResourceIds.RES_ID_KEY_DELETE).setOnClickListener(::onBackspaceKey)
            findViewById<ImageView>(ResourceIds.RES_ID_KEY_DELETE).setOnLongClickListener(::onClearLongPress)

            findViewById<TextView>(ResourceIds.RES_ID_KEY_000).setOnClickListener(::onTripleZeroKey)
            findViewById<TextView>(ResourceIds.RES_ID_KEY_0000).setOnClickListener(::onQuadZeroKey)
            findViewById<TextView>(ResourceIds.RES_ID_KEY_00000).setOnClickListener(::onFiveZeroKey)
            findViewById<TextView>(ResourceIds.RES_ID_KEY_000000).setOnClickListener(::onSixZeroKey)
            findViewById<TextView>(ResourceIds.RES_ID_KEY_INFO).setOnClickListener(::onInfoClick)
            // A no-op click on the container makes it clickable, so taps between keys are consumed
            // by it.
            setOnClickListener(::onKeyboardBackgroundClick)
        }
    }

    /**
     * All ten digit keys share one rule: a digit is accepted while buffer holds 16 characters or
     * fewer, so buffer tops out at 17, counting the '.'. Otherwise a toast is shown and nothing
     * changes.
     */
    private fun onKey0(v: View) {
        if (buffer.length <= 16) {
            insertDigit(buffer, 0)
            updateText(buffer)
        } else {
            showMaxLengthToast()
        }
    }

    private fun onKey1(v: View) {
        if (buffer.length <= 16) {
            insertDigit(buffer, 1)
            updateText(buffer)
        } else showMaxLengthToast()
    }

    private fun onKey2(v: View) {
        if (buffer.length <= 16) {
            insertDigit(buffer, 2)
            updateText(buffer)
        } else showMaxLengthToast()
    }

    private fun onKey3(v: View) {
        if (buffer.length <= 16) {
            insertDigit(buffer, 3)
            updateText(buffer)
        } else showMaxLengthToast()
    }

    private fun onKey4(v: View) {
        if (buffer.length <= 16) {
            insertDigit(buffer, 4)
            updateText(buffer)
        } else showMaxLengthToast()
    }

    private fun onKey5(v: View) {
        if (buffer.length <= 16) {
            insertDigit(buffer, 5)
            updateText(buffer)
        } else showMaxLengthToast()
    }

    private fun onKey6(v: View) {
        if (buffer.length <= 16) {
            insertDigit(buffer, 6)
            updateText(buffer)
        } else showMaxLengthToast()
    }

    private fun onKey7(v: View) {
        if (buffer.length <= 16) {
            insertDigit(buffer, 7)
            updateText(buffer)
        } else showMaxLengthToast()
    }

    private fun onKey8(v: View) {
        if (buffer.length <= 16) {
            insertDigit(buffer, 8)
            updateText(buffer)
        } else showMaxLengthToast()
    }

    private fun onKey9(v: View) {
        if (buffer.length <= 16) {
            insertDigit(buffer, 9)
            updateText(buffer)
        } else showMaxLengthToast()
    }


    /**
     * A decimal point is accepted only once and only after some digit. The else branch returns
     * Unit so both branches of this expression body have the same type.
     */
    private fun onDecimalKey(v: View) =
        if (!buffer.contains('.') && buffer.isNotEmpty()) {
            insertCharAtCursor(buffer, '.')
            updateText(buffer)
            Log.d("clickTv", "click")
        } else Unit

    private fun onBackspaceKey(v: View) {
        // Nothing happens with the cursor at the start, since no character precedes it.
        if (buffer.isNotEmpty() && editText.selectionStart > 0) {
            deleteCharBeforeCursor(buffer)
            updateText(buffer)
        }
    }

    /**
     * Replacing buffer clears the number and redraws "0". Returning true marks the long press as
     * handled, so the click listener does not also fire.
     */
    private fun onClearLongPress(v: View): Boolean {
        buffer = StringBuilder()
        updateText(buffer)
        return true
    }

    /**
     * Multi-zero keys are ignored while the value is 0 or the cursor is at the start, so they
     * create no leading zeros. Each zero runs through insertDigit and updateText on its own, so
     * the cursor and grouping are recomputed from the redrawn field. The length cap is checked
     * before every zero, so a press may add fewer zeros and then show the toast.
     */
    private fun onTripleZeroKey(v: View): Unit {
        if (lastValue != 0.0 && editText.selectionStart != 0) {
            for (i in 1..3) {
                if (buffer.length > 16) {
                    showMaxLengthToast()
                    return
                }
                insertDigit(buffer, 0)
                updateText(buffer)
            }
        }
    }

    /**
     * Same rules as onTripleZeroKey, with four zeros.
     */
    private fun onQuadZeroKey(v: View): Unit {
        if (lastValue != 0.0 && editText.selectionStart != 0) {
            for (i in 1..4) {
                if (buffer.length > 16) {
                    showMaxLengthToast()
                    return
                }
                insertDigit(buffer, 0)
                updateText(buffer)
            }
        }
    }

    /**
     * Same rules as onTripleZeroKey, with five zeros.
     */
    private fun onFiveZeroKey(v: View): Unit {
        if (lastValue != 0.0 && editText.selectionStart != 0) {
            for (i in 1..5) {
                if (buffer.length > 16) {
                    showMaxLengthToast()
                    return
                }
                insertDigit(buffer, 0)
                updateText(buffer)
            }
        }
    }

    /**
     * Same rules as onTripleZeroKey, with six zeros.
     */
    private fun onSixZeroKey(v: View): Unit {
        if (lastValue != 0.0 && editText.selectionStart != 0) {
            for (i in 1..6) {
                if (buffer.length > 16) {
                    showMaxLengthToast()
                    return
                }
                insertDigit(buffer, 0)
                updateText(buffer)
            }
        }
    }

    /**
     * Hides the keyboard container through AnimationHelper; tapping the field slides it back in
     * when its visibility is GONE.
     */
    private fun onInfoClick(v: View) = AnimationHelper.hideView(keyboardContainer)

    private fun onKeyboardBackgroundClick(v: View) = Unit


    // Rebuilds the raw number from the displayed text: drops grouping dots, turns the decimal comma into a dot
    fun syncBufferFromText() {
        val rawText = editText.text.toString()
            .replace(".", "")
            .replace(',', '.')
        Log.d("nam123", rawText)
        // A field showing "0" yields an empty buffer, so the next digit replaces the zero instead
        // of joining it; "1.234,5" becomes "1234.5".
        buffer = if (rawText != "0") StringBuilder(rawText) else StringBuilder()
    }

}
