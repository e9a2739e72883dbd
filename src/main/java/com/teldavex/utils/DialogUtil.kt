/*
 * Builds two non-cancelable feedback dialogs shown in sequence, where one submit choice in the
 * first dialog leads to the second. Both dialogs follow the same steps. They inflate a layout and
 * make the window background transparent. They keep submit dimmed and disabled until a radio
 * option is checked, and they tie the dialog to the given Lifecycle so it is dismissed on
 * ON_DESTROY. Choices and text live in Ref holders that the radio listeners write and the submit
 * handlers read at click time. Each Firebase Analytics event records a show, a tap or the chosen
 * option.
 */
package com.teldavex.utils

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.config.ResourceIds
import com.google.firebase.analytics.FirebaseAnalytics
import com.test.dialognew.DialogLib
import com.test.dialognew.setDebouncedClickListener
import currency.currencyconverter.currencyexchangeapp.R
import kotlin.jvm.internal.Ref

object DialogUtil {
    /** Dismiss the dialog when its lifecycle is destroyed. */
    private fun dismissOnDestroy(
        dialog: AlertDialog,
        owner: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        // Every other event is ignored; only destruction of the owner closes the dialog.
        if (event != Lifecycle.Event.ON_DESTROY) return
        dialog.dismiss()
    }

    /** OP1: Ask why the purchase was cancelled; choice 2 goes on to OP2, the others send their answer by e-mail. */
    fun showDialogFbIapOp1(
        context: Context,
        logger: FirebaseAnalytics,
        lifecycle: Lifecycle,
        onFinish: () -> Unit,
    ) {
        logger.logEvent("FbIAP_Dialog1_Show", Bundle.EMPTY)
        // Ref holders let the listeners and action objects share and change the same values after
        // this function has returned.
        val text = Ref.ObjectRef<String>()
        text.element = ""
        val version = Ref.ObjectRef<String>()
        version.element = ""
        // Stays 0 until an option is checked, which is also when submit becomes enabled.
        val choice = Ref.IntRef()
        try {
            // If the package lookup fails, version keeps its initial value and the mail subject is
            // still built.
            version.element = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_feedback_iap_op1, null)
        // Being non-cancelable, the dialog ignores back presses and outside taps, so only cancel,
        // submit or owner destruction closes it.
        val dialog = AlertDialog.Builder(context).setView(dialogView).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnSubmit = dialogView.findViewById<TextView>(R.id.btn_submit1)
        // Submit stays dimmed and disabled until an option is checked.
        btnSubmit.alpha = 0.4f
        btnSubmit.isEnabled = false
        val destroyObserver = LifecycleEventObserver { owner, event ->
            dismissOnDestroy(dialog, owner, event)
        }
        lifecycle.addObserver(destroyObserver)
        // Removed with the dialog, so a closed dialog is not held until the owner is destroyed.
        dialog.setOnDismissListener { lifecycle.removeObserver(destroyObserver) }
        dialogView.findViewById<ImageView>(R.id.iv_cancel1)
            .setDebouncedClickListener(500L, FbIapCancelAction(logger, onFinish, dialog))
        // Everything is passed by reference, so the action reads the choice and text current at
        // click time.
        btnSubmit.setDebouncedClickListener(500L, FbIapSubmitAction(choice, context, logger, lifecycle, dialog, version, text, onFinish))
        dialogView.findViewById<RadioGroup>(R.id.rg_feedback1).setOnCheckedChangeListener { group, checkedId ->
            val option = group.findViewById<RadioButton>(checkedId)
            // Gives the 1-based position among all of the group's children, so the third child
            // gives 3.
            choice.element = group.indexOfChild(option) + 1
            // The checked button's label becomes the mail body.
            text.element = option.text.toString()
            btnSubmit.alpha = 1f
            btnSubmit.isEnabled = true
        }
        dialog.show()
    }

    /** OP2: Ask how the user would like to pay, then send the answer by e-mail. */
    fun showDialogFbIapOp2(
        context: Context,
        logger: FirebaseAnalytics,
        lifecycle: Lifecycle,
        onFinish: () -> Unit,
    ) {
        logger.logEvent("FbIAP_Dialog2_Show", Bundle.EMPTY)
        val text = Ref.ObjectRef<String>()
        text.element = ""
        // Holds the fixed analytics label for the choice, kept apart from the text that goes into
        // the mail.
        val textTracking = Ref.ObjectRef<String>()
        textTracking.element = ""
        val version = Ref.ObjectRef<String>()
        version.element = ""
        val choice = Ref.IntRef()

        try {
            version.element = context.packageManager.getPackageInfo(context.packageName,0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val dialogView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_feedback_iap_op2, null)
        val dialog = AlertDialog.Builder(context)
            .setView(dialogView)
            .setCancelable(false)
            .create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnSubmit = dialogView.findViewById<TextView>(ResourceIds.btnSubmit2)
        btnSubmit.alpha = 0.4f
        btnSubmit.isEnabled = false
        val destroyObserver = LifecycleEventObserver { owner, event ->
            dismissOnDestroy(dialog, owner, event)
        }
        lifecycle.addObserver(destroyObserver)
        // Removed with the dialog, so a closed dialog is not held until the owner is destroyed.
        dialog.setOnDismissListener { lifecycle.removeObserver(destroyObserver) }
        dialogView.findViewById<ImageView>(ResourceIds.ivCancel5).setDebouncedClickListener(500L) {
            logger.logEvent("FbIAP_Dialog2_Cancel_Tap", Bundle.EMPTY)
            onFinish()
            dialog.dismiss()
        }
        // Looks up the same submit view again through its id.
        dialogView.findViewById<TextView>(ResourceIds.btnSubmit2).setDebouncedClickListener(500L) {
            // Choice 5 (any id other than the four known buttons) reads the trimmed free-text
            // field at submit time. For choices 1–4, text already holds the button label.
            if (choice.element == 5) {
                text.element = dialogView.findViewById<EditText>(ResourceIds.edtOther).text.toString().trim()
            }
            val subject = "Feedback to ${context.getString(R.string.app_name)} - ${version.element}"
            DialogLib.getInstance().sendEmail(context, arrayOf("support@mail.example"), subject, text.element)
            logger.logEvent("FbIAP_Dialog2_Submit_Tap", Bundle.EMPTY)
            val fbIapData = Bundle()
            // Analytics receives the fixed tracking label, not what the user typed.
            fbIapData.putString("FbIAP_Name", textTracking.element)
            logger.logEvent("FbIAP_Dialog2_Param", fbIapData)
            onFinish()
            dialog.dismiss()
        }
        dialogView.findViewById<RadioGroup>(ResourceIds.rgFeedback).setOnCheckedChangeListener(
            FeedbackRadioListener(dialogView, text, textTracking, choice)
        )
        // Shows the dialog only when it is not already showing.
        if (!dialog.isShowing) dialog.show()
    }
}
