/*
 * Radio listener for the second feedback dialog. For the checked button, it writes the shared
 * choice, the mail text and the analytics label, shows or hides the free-text field, and enables
 * submit. The submit handler in DialogUtil reads these holders when clicked.
 */
package com.teldavex.utils

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.config.ResourceIds
import currency.currencyconverter.currencyexchangeapp.R
import kotlin.jvm.internal.Ref

class FeedbackRadioListener(
    private val view: View,
    private val text: Ref.ObjectRef<String>,
    private val textTracking: Ref.ObjectRef<String>,
    private val choice: Ref.IntRef
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Any check enables submit, because every branch produces a choice.
        val btnSubmit = view.findViewById<TextView>(ResourceIds.btnSubmit2)
        btnSubmit.alpha = 1f
        btnSubmit.isEnabled = true
        // The four known ids map to 1–4 and hide the free-text field; any other id gives 5 and
        // shows it.
        choice.element = when (checkedId) {
            R.id.rbFeedback1 -> {
                view.findViewById<EditText>(ResourceIds.edtOther).visibility = View.GONE
                // The match uses R.id ids, but the label is read from the button looked up through
                // ResourceIds.
                text.element = view.findViewById<RadioButton>(ResourceIds.rbFeedback1).text.toString()
                textTracking.element = "Visa/Master Card"
                1
            }
            R.id.rbFeedback2 -> {
                view.findViewById<EditText>(ResourceIds.edtOther).visibility = View.GONE
                text.element = view.findViewById<RadioButton>(ResourceIds.rbFeedback2).text.toString()
                textTracking.element = "Paypal"
                2
            }
            R.id.rbFeedback3 -> {
                view.findViewById<EditText>(ResourceIds.edtOther).visibility = View.GONE
                text.element = view.findViewById<RadioButton>(ResourceIds.rbFeedback3).text.toString()
                textTracking.element = "Google Pay"
                3
            }
            R.id.rbFeedback4 -> {
                view.findViewById<EditText>(ResourceIds.edtOther).visibility = View.GONE
                text.element = view.findViewById<RadioButton>(ResourceIds.rbFeedback4).text.toString()
                textTracking.element = "Mobile Carrier"
                4
            }
            else -> {
                // Text is left as it was for choice 5; the submit handler fills it from the field
                // at click time.
                view.findViewById<EditText>(ResourceIds.edtOther).visibility = View.VISIBLE
                textTracking.element = "Others"
                5
            }
        }
    }
}
