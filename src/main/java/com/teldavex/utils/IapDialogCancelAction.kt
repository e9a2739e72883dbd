/*
 * Calls onCancel before dismissing, so the callback runs while the dialog is still open.
 */
package com.teldavex.utils

import android.app.Dialog

internal class IapDialogCancelAction(
    private val onCancel: () -> Unit,
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke(): Unit = run {
        onCancel()
        dialog.dismiss()
    }
}
