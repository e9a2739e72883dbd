package com.afollestad.materialdialogs.actions

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.internal.button.DialogActionButton

/**
 * Retrieves the action button for the given type, or throws an exception if no buttons are
 * available.
 *
 * @see DialogActionButton
 */
fun MaterialDialog.getActionButton(which: WhichButton): DialogActionButton {
  // A missing buttons layout makes this null, and that null reaches the throw below instead of a
  // lookup.
  val actionButtons = view.buttonsLayout?.actionButtons
  return actionButtons?.get(which.index) ?: throw IllegalStateException(
      "The dialog does not have an attached buttons layout."
  )
}
