package com.afollestad.materialdialogs.checkbox

import android.widget.CheckBox
import com.afollestad.materialdialogs.MaterialDialog

/** Returns the CheckBox prompt of the dialog's buttons layout, or throws if there is none. */
fun MaterialDialog.getCheckBoxPrompt(): CheckBox {
  // A missing buttons layout gives null here, which becomes the exception below.
  return view.buttonsLayout?.checkBoxPrompt
      ?: throw IllegalStateException("The dialog does not have an attached buttons layout.")
}
