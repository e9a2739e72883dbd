package com.afollestad.materialdialogs.callbacks

import com.afollestad.materialdialogs.MaterialDialog

/** Invokes a list of callback functions. */
internal fun List<(MaterialDialog) -> Unit>.invokeAll(dialog: MaterialDialog) {
  // Callbacks run in list order, and an exception from one stops the ones after it.
  forEach { cb -> cb.invoke(dialog) }
}
