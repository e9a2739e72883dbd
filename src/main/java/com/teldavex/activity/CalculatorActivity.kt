/*
 * Drives a calculator screen: button taps go to CalculatorEngine, which reports values back
 * through the ValueListener callbacks, and the activity mirrors them into the result view and the
 * expression line. The activity keeps its own copy of the expression as firstOperand, operator and
 * secondOperand, and secondOperandMode decides which operand an incoming value overwrites, so an
 * operator tap must come before the second number's digits. Equals rebuilds the full expression
 * line and asks the engine for the total, while OK parses the shown result and sends it to
 * MainActivity in an Intent. The screen showing and each operator tap are also logged to Firebase
 * Analytics.
 */
package com.teldavex.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.config.ResourceIds
import app.calculator.CalculatorEngine
import app.calculator.ValueListener
import app.ext.getTrimmedText
import com.teldavex.customview.ResultViewHelper
import com.google.firebase.analytics.FirebaseAnalytics
import currency.currencyconverter.currencyexchangeapp.R

/**
 * Implements ValueListener so that the engine, built with this activity as its first argument, can
 * push values back into the views.
 */
class CalculatorActivity : AppCompatActivity(), ValueListener {

    /**
     * Assigned in onCreate; every click handler calls it, so no handler may run before onCreate
     * has built the engine.
     */
    private lateinit var calculator: CalculatorEngine
    /**
     * Nullable, so each logging call goes through a safe call and is skipped while it is unset.
     */
    private var analytics: FirebaseAnalytics? = null

    /**
     * Last value reported while not in second-operand mode; it forms the left side of the
     * expression line.
     */
    private var firstOperand = ""
    /**
     * Last value reported after an operator tap; only equals reads it, when it rebuilds the whole
     * expression.
     */
    private var secondOperand = ""
    /**
     * Holds the display symbol rather than the name passed to the engine, e.g. multiply is shown
     * as x and divide as :.
     */
    private var operator = ""
    /**
     * Routes onValueChanged: true after any operator tap, false after equals or a long-press
     * reset.
     */
    private var secondOperandMode = false
    private var resultShown = false

    /**
     * The digit and dot keys all forward their raw view id to the engine, which decides what each
     * id means.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics = FirebaseAnalytics.getInstance(this)
        setContentView(R.layout.activity_cacurator)
        // Logged once per onCreate, so a recreated activity (for example after rotation) logs the
        // show event again.
        analytics?.logEvent("BigCalculator_Show", Bundle())
        calculator = CalculatorEngine(this, applicationContext)

        findViewById<ImageView>(ResourceIds.btnPlus)
            .setOnClickListener { onAddClick(it) }

        findViewById<ImageView>(ResourceIds.btnMinus)
            .setOnClickListener { onMinusClick(it) }

        findViewById<ImageView>(ResourceIds.btnMultiply)
            .setOnClickListener { onMultiplyClick(it) }

        findViewById<ImageView>(ResourceIds.btnDivide)
            .setOnClickListener { onDivideClick(it) }

        findViewById<ImageView>(ResourceIds.btnPercent)
            .setOnClickListener { onPercentClick(it) }

        // A tap on this view deletes one input through backspace, and the long-press listener
        // attached below resets the whole expression.
        findViewById<ImageView>(ResourceIds.btnClear)
            .setOnClickListener { onClearClick(it) }

        findViewById<ImageView>(ResourceIds.btnClear)
            .setOnLongClickListener { onClearLongClick(it) }

        findViewById<ImageView>(ResourceIds.btnOk).setOnClickListener {
            onOkClick(it)
        }
        // Digit and dot views all share one handler, so adding a key only needs a new entry in
        // getDigitViews.
        getDigitViews().forEach { v ->
            v.setOnClickListener { onDigitClick(it) }
        }

        findViewById<ImageView>(ResourceIds.btnEquals)
            .setOnClickListener { onEqualsClick(it) }

        findViewById<TextView>(ResourceIds.textView4).setOnLongClickListener {
            onExpressionLongClick(it)
        }

        // The long-press handler on this view reports whether the result text is non-empty.
        findViewById<TextView>(ResourceIds.result).also {
            it.setOnLongClickListener { onResultLongClick(it) }
            ResultViewHelper.setupTextView(it)
        }

        setupViews()
        clearResult()
    }

    private fun setupViews() {}

    private fun clearInput() {}

    private fun clearResult() {}

    /**
     * Reads the expression line, or the result view when isResult is true, and reports whether the
     * text from getTrimmedText is non-empty.
     */
    private fun hasInput(isResult: Boolean): Boolean {
        var input = findViewById<TextView>(ResourceIds.textView4).getTrimmedText()
        if (isResult) {
            input = findViewById<TextView>(ResourceIds.result).getTrimmedText()
        }

        if (input.isNotEmpty()) {
            return true
        }

        return false
    }

    /*
     * Passes the pressed key to the CalculatorEngine.
     */
    private fun onDigitClick(v: View) {
        calculator.onButtonPressed(v.id)
        clearInput()
    }

    /**
     * Looks each view up again on every call; onCreate calls it once to attach the listeners.
     */
    private fun getDigitViews() = arrayOf(
        findViewById<ImageView>(ResourceIds.btnDot),
        findViewById<ImageView>(ResourceIds.btnDigit0),
        findViewById<ImageView>(ResourceIds.btnDigit1),
        findViewById<ImageView>(ResourceIds.btnDigit2),
        findViewById<ImageView>(ResourceIds.btnDigit3),
        findViewById<ImageView>(ResourceIds.btnDigit4),
        findViewById<ImageView>(ResourceIds.btnDigit5),
        findViewById<ImageView>(ResourceIds.btnDigit6),
        findViewById<ImageView>(ResourceIds.btnDigit7),
        findViewById<ImageView>(ResourceIds.btnDigit8),
        findViewById<ImageView>(ResourceIds.btnDigit9)
    )

    /*
     * calculatorEngine.backspace() deletes the last input.
     */
    private fun onClearClick(v: View) {
        calculator.backspace()
        clearInput()
    }

    /*
     * Resets the expression.
     */
    private fun onClearLongClick(v: View): Boolean {
        // Returning true consumes the long press, so the tap handler does not also run backspace.
        // The expression starts over too: the engine's 0 becomes the first operand again.
        secondOperandMode = false
        // Only the operator symbol is cleared here; firstOperand and secondOperand keep their old
        // text until the engine reports new values.
        operator = ""
        calculator.reset()
        findViewById<TextView>(ResourceIds.textView4).text = ""
        return true
    }

    /*
     * Completes the equation. Shows the whole expression and asks the engine for the total.
     */
    private fun onEqualsClick(v: View) {
        clearInput()
        // Cleared before pressEquals so that, if the engine reports the total through
        // onValueChanged, the total lands in firstOperand and the next operator tap chains from
        // it.
        secondOperandMode = false

        // Built from the stored operands before the engine answers, e.g. 12 + 3 stays on this line
        // while the result view then shows the total.
        findViewById<TextView>(ResourceIds.textView4).text =
            "$firstOperand $operator $secondOperand"
        resultShown = false
        calculator.pressEquals()
    }

    private fun onExpressionLongClick(v: View): Boolean {
        // On empty text this returns false, so the long press is not consumed.
        return hasInput(false)
    }

    private fun onResultLongClick(v: View): Boolean {
        return hasInput(true)
    }

    /*
     * Plus operation. Saves the operator and updates the display.
     */
    private fun onAddClick(v: View) {
        analytics?.logEvent("BigCalculator_ADD_Clicked", Bundle())
        calculator.setOperation("plus")
        clearInput()
        // Flipped only after setOperation, so any value the engine reports during setOperation
        // still goes to firstOperand and not to secondOperand.
        secondOperandMode = true
        operator = "+"
        updateDisplay()
    }

    /*
     * Minus operation. Saves the operator and updates the display.
     */
    private fun onMinusClick(v: View) {
        analytics?.logEvent("BigCalculator_Minus_Clicked", Bundle())
        calculator.setOperation("minus")
        clearInput()
        secondOperandMode = true
        operator = "-"
        updateDisplay()
    }

    /*
     * Multiply operation. Saves the operator and updates the display.
     */
    private fun onMultiplyClick(v: View) {
        analytics?.logEvent("BigCalculator_Multiply_Clicked", Bundle())
        calculator.setOperation("multiply")
        clearInput()
        secondOperandMode = true
        operator = "x"
        updateDisplay()
    }

    /*
     * Divide operation. Saves the operator and updates the display.
     */
    private fun onDivideClick(v: View) {
        analytics?.logEvent("BigCalculator_Divide_Clicked", Bundle())
        calculator.setOperation("divide")
        clearInput()
        secondOperandMode = true
        operator = ":"
        updateDisplay()
    }

    /**
     * Follows the same steps as the other operators, with percent as the engine operation and % as
     * the symbol.
     */
    private fun onPercentClick(v: View) {
        analytics?.logEvent("BigCalculator_Percent_Clicked", Bundle())
        calculator.setOperation("percent")
        clearInput()
        secondOperandMode = true
        operator = "%"
        updateDisplay()
    }

    override fun onExpressionChanged(value: String, context: Context) {}

    /**
     * Each reported value replaces the result text and one operand; e.g. typing 7, tapping plus
     * and typing 5 leaves firstOperand 7 and secondOperand 5, if the engine reports each entry.
     */
    override fun onValueChanged(value: String, context: Context) {
        findViewById<TextView>(ResourceIds.result).text = value
        if (secondOperandMode) {
            secondOperand = value
        } else {
            firstOperand = value
        }
    }

    private fun onOkClick(v: View) {
        analytics?.logEvent("BigCalculator_OK_Clicked_Clicked", Bundle())
        openResultActivity()
    }

    private fun openResultActivity() {
        val intent = Intent(this, MainActivity::class.java).also {
            it.putExtra(
                "CURRENCY_RESULT",
                findViewById<TextView>(ResourceIds.result)
                    .text.toString().replace(",", "", false).toDouble()
            )
        }
        startActivity(intent)
    }

    /*
     * Used in operations. Shows current equation in the display.
     */
    @SuppressLint("SetTextI18n")
    private fun updateDisplay() {
        // Shows the left operand and symbol with a trailing space, e.g. 12 + , and equals later
        // rewrites the whole line.
        findViewById<TextView>(ResourceIds.textView4).text =
            "$firstOperand $operator "
    }
}
