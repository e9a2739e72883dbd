/*
 * Shows a rating dialog and routes the answer by star count. Five stars records the RATE_APP flag
 * and hands off to AppUtils.openPlayStore. Fewer stars switch the same dialog into a feedback
 * form, and no stars only prompts with a toast. showRateDialog must run first, since it creates
 * dialog and wires the buttons that every click handler relies on. clickCount carries the two-step
 * feedback flow across clicks of the rate button, and sendFeedbackEmail finishes it with a mail
 * intent.
 */
package com.teldavex.customview

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.config.ResourceIds
import app.util.AppUtils
import app.prefs.SharedPrefs
import currency.currencyconverter.currencyexchangeapp.R

class RateAppDialog(private val context: Context, private val resources: Resources) {
    /**
     * Counts rate-button clicks while the rating is under five stars; reset by each
     * showRateDialog.
     */
    private var clickCount = 0
    /**
     * Assigned in showRateDialog; the handlers dismiss it, so they work only after that call.
     */
    private lateinit var dialog: Dialog

    /**
     * On API N and above, calls StrictMode.disableDeathOnFileUriExposure by reflection; any
     * failure is printed and otherwise ignored.
     */
    private fun disableFileUriExposure() {
        if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.N) {
            try {
                val method = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                method.invoke(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun onDismissClick(v: View) {
        dialog.dismiss()
    }

    private fun onCloseClick(v: View) {
        dialog.dismiss()
    }

    /**
     * The rating bar is read on every click. With one to four stars, the first click swaps in the
     * feedback field and send label and hides the bar. Once clickCount is above zero, a click also
     * stores the flag, mails the typed text and dismisses.
     */
    private fun onRateClick(dialogView: View, reviewText: String, sendText: String, v: View) {
        if (dialogView.findViewById<RatingBar>(ResourceIds.RES_ID_RATING_BAR).rating < 5f) {
            if (dialogView.findViewById<RatingBar>(ResourceIds.RES_ID_RATING_BAR).rating > 0) {
                dialogView.findViewById<EditText>(ResourceIds.RES_ID_FEEDBACK_INPUT).visibility = View.VISIBLE
                dialogView.findViewById<TextView>(ResourceIds.RES_ID_MESSAGE_TEXT).text = reviewText
                dialogView.findViewById<TextView>(ResourceIds.RES_ID_RATE_BUTTON).text = sendText
                dialogView.findViewById<RatingBar>(ResourceIds.RES_ID_RATING_BAR).visibility = View.GONE
                // The first click only reveals the feedback field; the next one sends it
                if (clickCount > 0) {
                    SharedPrefs.put("RATE_APP", true)
                    val to = arrayOf("feedback@app.example")
                    val subject = "Feedback to Example App"
                    val body = dialogView.findViewById<EditText>(ResourceIds.RES_ID_FEEDBACK_INPUT).text.toString()
                    sendFeedbackEmail(to, subject, body)
                    dialog.dismiss()
                    clickCount = 0
                }
                clickCount++
            } else {
                Toast.makeText(context, "Please rate", Toast.LENGTH_LONG).show()
            }
        } else {
            SharedPrefs.put("RATE_APP", true)
            AppUtils.openPlayStore(context, context.packageName)
            dialog.dismiss()
        }
    }

    /**
     * When no app handles the intent, a toast says so and the dialog closes.
     */
    fun sendFeedbackEmail(addresses: Array<String>, subject: String, body: String) {
        disableFileUriExposure()
        try {
            // Recipients, subject and body are passed as extras of a SENDTO intent.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:") // only email apps should handle this
            intent.putExtra(Intent.EXTRA_EMAIL, addresses)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, body)
            context.startActivity(intent)
        } catch (ex: Exception) {
            Toast.makeText(context, "No email app found", Toast.LENGTH_LONG).show()
        }
    }

    fun showRateDialog() {
        clickCount = 0
        val alertDialogBuilder = AlertDialog.Builder(context)
        // Inflated with no parent because AlertDialog places the view through setView.
        @SuppressLint("InflateParams")
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_rate_app_main, null)

        val text = resources.getString(R.string.if_you_like_app_please_rate_us)
        val star = resources.getString(R.string._5_stars)
        val sendText = resources.getString(R.string.send)
        val reviewText = resources.getString(R.string.leave_your_review_below)
        val fullText = text + " " + star

        val spannable: Spannable = SpannableString(fullText)
        // The span starts at text.length, so it colours the joining space and the star phrase and
        // leaves the lead-in text unchanged.
        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorStarNormal)),
            text.length,
            fullText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        alertDialogBuilder.setView(dialogView)
        alertDialogBuilder.setCancelable(true)
        // The dialog is created before the listeners are attached, since they dismiss this
        // instance.
        dialog = alertDialogBuilder.create()
        dialogView.findViewById<TextView>(ResourceIds.RES_ID_MESSAGE_TEXT).text = spannable
        dialogView.findViewById<ImageView>(ResourceIds.RES_ID_CLOSE_ICON).setOnClickListener(::onDismissClick)
        dialogView.findViewById<TextView>(ResourceIds.RES_ID_CANCEL_BUTTON).setOnClickListener(::onCloseClick)
        dialogView.findViewById<TextView>(ResourceIds.RES_ID_RATE_BUTTON).setOnClickListener { view ->
            onRateClick(dialogView,
                reviewText = reviewText, sendText = sendText, view
            )
        }
        dialog.show()
    }
}
