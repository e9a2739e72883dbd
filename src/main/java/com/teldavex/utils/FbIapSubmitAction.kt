/*
 * Submit action for the first feedback dialog, reading the shared choice and text when clicked.
 * Choice 2 hands onFinish to the second dialog instead of calling it. Every other choice sends the
 * text by e-mail and calls onFinish at once.
 */
package com.teldavex.utils

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import com.google.firebase.analytics.FirebaseAnalytics
import com.test.dialognew.DialogLib
import currency.currencyconverter.currencyexchangeapp.R
import kotlin.jvm.internal.Ref

internal class FbIapSubmitAction(
    private val choice: Ref.IntRef,
    private val context: Context,
    private val logger: FirebaseAnalytics,
    private val lifecycle: Lifecycle,
    private val dialog: AlertDialog,
    private val version: Ref.ObjectRef<String>,
    private val text: Ref.ObjectRef<String>,
    private val onFinish: () -> Unit
) : () -> Unit {
    override fun invoke(): Unit = run {
        if (choice.element == 2) {
            // OP2: open the follow-up dialog
            DialogUtil.showDialogFbIapOp2(context, logger, lifecycle) {
                onFinish()
            }
        } else {
            // Other choices: send the feedback by e-mail directly
            val subject = "Feedback to ${context.getString(R.string.app_name)} - ${version.element}"
            DialogLib.getInstance().sendEmail(context, arrayOf("support@mail.example"), subject, text.element)
            onFinish()
        }
        // close the first dialog
        dialog.dismiss()
        logger.logEvent("FbIAP_Dialog1_Submit_Tap", Bundle.EMPTY)
        val fbIapData = Bundle()
        // Example: choice 3 logs "op3"; choice 0 is not possible here because submit stays
        // disabled until an option is checked.
        fbIapData.putString("FbIAP_Name", "op${choice.element}")
        logger.logEvent("FbIAP_Dialog1_Param", fbIapData)
    }
}
