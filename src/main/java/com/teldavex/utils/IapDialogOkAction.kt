/*
 * Calls onOk first, then dismisses the dialog, so onOk runs while it is showing.
 */
package com.teldavex.utils

import android.app.Dialog

internal class IapDialogOkAction(
    private val onOk: () -> Unit,
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke(): Unit = run {
        onOk()
        dialog.dismiss()
    }
}
