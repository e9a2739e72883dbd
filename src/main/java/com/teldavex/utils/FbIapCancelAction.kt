/*
 * Cancel action for the first feedback dialog: logs the cancel tap, calls onFinish, then dismisses
 * the dialog, which also detaches its destroy observer.
 */
package com.teldavex.utils

import android.app.AlertDialog
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

internal class FbIapCancelAction(
    private val logger: FirebaseAnalytics,
    private val onFinish: () -> Unit,
    private val dialog: AlertDialog
) : () -> Unit {
    override fun invoke(): Unit = run {
        logger.logEvent("FbIAP_Dialog1_Cancel_Tap", Bundle.EMPTY)
        onFinish()
        dialog.dismiss()
    }
}
