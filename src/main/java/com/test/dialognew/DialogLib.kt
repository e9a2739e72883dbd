/*
 * Shows the rating dialog and sends feedback by e-mail through one shared instance from
 * getInstance. showRateDialog inflates the layout into a dialog that cannot be cancelled, then
 * wires five star icons and two buttons around one local star count that all the click lambdas
 * share. The submit button reads that count to choose between the store page, a toast, or
 * sendEmail followed by the listener calls.
 */
package com.test.dialognew

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.ext.setOnTextChanged
import app.util.AppUtils
import currency.currencyconverter.currencyexchangeapp.R

/**
 * The rate dialog and the feedback e-mail. Five stars open the store page; one to four stars show
 * the feedback field, and submit sends it by e-mail.
 */
class DialogLib private constructor() {

    fun showRateDialog(context: Context, rateListener: OnRateListener, feedbackListener: OnFeedbackListener) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_rate_lib, null)
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        // Only the submit and cancel buttons close the dialog, so the listeners always hear how it
        // ended.
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val title = view.findViewById<TextView>(R.id.txtRateTitle)
        val feedback = view.findViewById<EditText>(R.id.edFeedback)
        // The feedback field stays hidden until a rating below five is picked.
        feedback.visibility = View.GONE
        feedback.setOnTextChanged { feedbackListener.onTextChanged(it) }

        // Zero means no star picked yet; each icon tap overwrites it, so the last tap wins.
        var stars = 0
        val icons = intArrayOf(R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon5)
        icons.forEachIndexed { index, id ->
            view.findViewById<ImageView>(id).setOnClickListener {
                // The icon index runs 0 to 4, so tapping the third icon gives 3 and calls
                // setStateThree.
                stars = index + 1
                when (stars) {
                    1 -> IconStateSetter.setStateOne(view)
                    2 -> IconStateSetter.setStateTwo(view)
                    3 -> IconStateSetter.setStateThree(view)
                    4 -> IconStateSetter.setStateFour(view)
                    else -> IconStateSetter.setStateAll(view)
                }
                // Tapping five stars after a lower rating hides the field again, but its text
                // stays and is not sent.
                val low = stars < 5
                feedback.visibility = if (low) View.VISIBLE else View.GONE
                title.setText(if (low) R.string.leave_your_review_below else R.string.if_you_like_app_please_rate_us)
                feedbackListener.onStarChanged(stars)
            }
        }

        view.findViewById<TextView>(R.id.btnRateSubmit).setOnClickListener {
            when {
                // Submitting with no star keeps the dialog open and asks for a rating.
                stars == 0 -> Toast.makeText(context, "Please rate", Toast.LENGTH_LONG).show()
                stars == 5 -> {
                    AppUtils.openPlayStore(context, context.packageName)
                    rateListener.onRated()
                    dialog.dismiss()
                }
                else -> {
                    val subject = "Feedback to ${context.getString(R.string.app_name)}"
                    // The feedback text is sent as it is, even when empty.
                    sendEmail(context, arrayOf(FEEDBACK_ADDRESS), subject, feedback.text.toString())
                    rateListener.onSubmitted()
                    feedbackListener.onSubmit()
                    dialog.dismiss()
                }
            }
        }
        view.findViewById<TextView>(R.id.btnRateCancel).setOnClickListener {
            rateListener.onCancel()
            dialog.dismiss()
        }
        dialog.show()
    }

    /** Opens an e-mail app with the message filled in; does nothing when there is none. */
    fun sendEmail(context: Context, to: Array<String>, subject: String, body: String) {
        // ACTION_SENDTO with a bare mailto: URI lets only e-mail apps answer the intent.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            putExtra(Intent.EXTRA_EMAIL, to)
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
            // A context that is not an Activity cannot start an activity without
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // With no e-mail app installed, startActivity throws; the exception is dropped and the
        // dialog still closes.
        try {
            context.startActivity(intent)
        } catch (ignored: Exception) {
        }
    }

    companion object {
        private const val FEEDBACK_ADDRESS = "feedback@app.example"
        /**
         * The constructor is private, so this is the only instance.
         */
        private val shared = DialogLib()

        fun getInstance(): DialogLib = shared
    }
}
