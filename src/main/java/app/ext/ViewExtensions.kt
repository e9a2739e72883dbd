/*
 * Small helpers for reading trimmed text, hiding the soft keyboard and reacting to text edits.
 */
package app.ext

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

fun TextView.getTrimmedText(): String {
    // Trims whitespace from both ends, so text made only of spaces becomes an empty string.
    return this.text.toString().trim()
}

fun Activity.hideKeyboard()
{
    val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    // Find the currently focused view, so we can grab the correct window token from it.
    val currentFocusedView = currentFocus ?: View(this)

    inputManager.hideSoftInputFromWindow(currentFocusedView.windowToken, 0)
    // Also sets the window's soft-input mode to always hidden, so the keyboard stays down when the
    // window regains focus.
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    // Clears focus so no field keeps the cursor.
    currentFocus?.clearFocus()
}

fun EditText.setOnTextChanged(onTextChangedAction: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            // The callback receives the whole text after each change, not just the edited part,
            // and it fires for every keystroke and deletion.
            onTextChangedAction(editable.toString())
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    })
}
