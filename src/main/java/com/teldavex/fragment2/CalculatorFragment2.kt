package com.teldavex.fragment2

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.config.Flags
import app.config.ResourceIds
import app.viewmodel.CurrencyViewModel
import com.teldavex.customview.autoTextSize.AutofitTextView
import com.teldavex.utils.AmountFormatter
import com.teldavex.utils.ExpressionEvaluator
import com.google.firebase.analytics.FirebaseAnalytics
import currency.currencyconverter.currencyexchangeapp.R
import java.math.BigDecimal

class CalculatorFragment2 : AdsBaseFragment(), View.OnClickListener, View.OnTouchListener {

    lateinit var buttonNumber0: View
    lateinit var buttonNumber1: View
    lateinit var buttonNumber2: View
    lateinit var buttonNumber3: View
    lateinit var buttonNumber4: View
    lateinit var buttonNumber5: View
    lateinit var buttonNumber6: View
    lateinit var buttonNumber7: View
    lateinit var buttonNumber8: View
    lateinit var buttonNumber9: View

    lateinit var buttonClear: View
    lateinit var buttonParentheses: View

    lateinit var buttonPercent: View
    lateinit var buttonDivision: View
    lateinit var buttonMultiplication: View
    lateinit var buttonSubtraction: View
    lateinit var buttonAddition: View
    lateinit var buttonEqual: View
    lateinit var buttonDot: View

    private var digitCount = 0

    private lateinit var navController: NavController

    private lateinit var dataViewModel: CurrencyViewModel

    lateinit var textViewInputNumbers: AutofitTextView

    private var result = 0.0

    private var parenthesisDepth = 0
    private var hasDecimalPoint = false

    private var resultShown = false  // When set, calculate() appends the pending expression to the input

    private var TYPE_NUMBER = 0
    private var pendingExpression = ""
    private val TYPE_OPERATOR = 1
    private val TYPE_OPEN_PAREN = 2
    private val TYPE_CLOSE_PAREN = 3
    private val TYPE_DECIMAL = 4
    private var currentNumber = ""

    private fun initNavController(view: View) {
        navController = Navigation.findNavController(view)
    }

    private fun bindButtons(view: View) {
        buttonNumber0 = view.findViewById<View>(R.id.btn_0)
        buttonNumber1 = view.findViewById<View>(R.id.btn_1)
        buttonNumber2 = view.findViewById<View>(R.id.btn_2)
        buttonNumber3 = view.findViewById<View>(R.id.btn_3)
        buttonNumber4 = view.findViewById<View>(R.id.btn_4)
        buttonNumber5 = view.findViewById<View>(R.id.btn_5)
        buttonNumber6 = view.findViewById<View>(R.id.btn_6)
        buttonNumber7 = view.findViewById<View>(R.id.btn_7)
        buttonNumber8 = view.findViewById<View>(R.id.btn_8)
        buttonNumber9 = view.findViewById<View>(R.id.btn_9)
        buttonClear = view.findViewById<View>(R.id.btn_clear)
        buttonParentheses = view.findViewById<View>(R.id.button_parentheses)
        buttonPercent = view.findViewById<View>(R.id.btn_percent)
        buttonDivision = view.findViewById<View>(R.id.btn_divide)
        buttonMultiplication = view.findViewById<View>(R.id.btn_multiply)
        buttonSubtraction = view.findViewById<View>(R.id.btn_minus)
        buttonAddition = view.findViewById<View>(R.id.btn_plus)
        buttonEqual = view.findViewById<View>(R.id.btn_equals)
        buttonDot = view.findViewById<View>(R.id.btn_decimal)

        textViewInputNumbers =
            view.findViewById<View>(R.id.textView4) as AutofitTextView
    }

    private fun popIfOnCalculator() {
        // Pops only while this fragment is still the current destination, so a second tap after
        // navigateUp does not pop the screen below.
        val navView = this.view ?: return
        val nav = Navigation.findNavController(navView)
        val dest = nav.currentDestination ?: return
        if (dest.id == R.id.calculatorFragment2) {
            Navigation.findNavController(navView).navigateUp()
        }
    }

    /**
     * Rebuilds the trailing operand together with its operator, so that calculate() can append it
     * again while resultShown is set. "12+34" gives "+34" and "2+(3x4)" gives "+(3x4)". With no
     * operator in front of the operand it becomes "". An expr of length 1 keeps the previous
     * value, and an empty expr throws, which calculate() catches.
     */
    private fun updatePendingExpression(expr: String) {
        var lastItem = "" + expr[expr.length - 1]
        var secondLastItem: String
        if (expr.length > 1) {
            if (lastItem == ")") {
                // CASE WHERE THE LAST CHAR IS )
                pendingExpression = ")"
                var i = expr.length - 2
                var extra = 1
                // extra counts the ')' still unmatched; once it reaches zero the group is complete
                // and the next character decides whether an operator is kept.
                while (i >= 0) {
                    // We need extra - 1 more ) before we can consider this as start from expression
                    if (extra > 0) {
                        // A pending expression needs to be stored
                        when ("" + expr[i]) {
                            ")" -> extra++
                            "(" -> extra--
                        }
                        pendingExpression = "" + expr[i] + pendingExpression
                    } else {
                        // A new expression has started, store it together with its operator
                        if (getTokenType("" + expr[i]) == TYPE_OPERATOR) {
                            pendingExpression = expr[i] + pendingExpression
                            return
                        } else {
                            pendingExpression = ""
                        }
                    }
                    i--
                }
            } else if (getTokenType(lastItem) == TYPE_NUMBER) {
                // CASE WHERE THE LAST CHAR IS A NUMBER
                pendingExpression = lastItem
                var i = expr.length - 2
                while (i >= 0) {
                    secondLastItem = "" + expr[i]
                    if (getTokenType(secondLastItem) == TYPE_NUMBER || getTokenType(
                            secondLastItem
                        ) == TYPE_DECIMAL
                    ) {
                        // item "expr[i]" is number
                        pendingExpression = secondLastItem + pendingExpression
                    } else if (getTokenType(secondLastItem) == TYPE_OPERATOR) {
                        pendingExpression = secondLastItem + pendingExpression
                        return
                    }
                    if (i == 0) {
                        // reached start of string
                        pendingExpression = ""
                    }
                    i--
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun addDecimalPoint(): Boolean /*if decimal point was added successfully */ {
        // A ',' in the last number blocks a new one. After '(' or ')' the point is refused.
        hasDecimalPoint =
            textViewInputNumbers.text.toString().takeLastWhile { it.isDigit() || it == ',' }.indexOf(',') != -1
        var isSuccessful = true
        if (textViewInputNumbers.text.length == 0) {
            // If decimal is added in empty input, then add a zero before decimal
            textViewInputNumbers.setText("0,")
            hasDecimalPoint = true
        } else if (!hasDecimalPoint) {
            // If the input already doesn't have a decimal point
            val lastChar =
                "" + textViewInputNumbers.text[textViewInputNumbers.text.length - 1]
            if (getTokenType(lastChar) == TYPE_OPERATOR) {
                // If last char is operator then put 0 before adding ","
                textViewInputNumbers.setText(textViewInputNumbers.text.toString() + "0,")
                hasDecimalPoint = true
            } else if (getTokenType(lastChar) == TYPE_NUMBER) {
                // Put , after the last digit
                textViewInputNumbers.setText(textViewInputNumbers.text.toString() + ",")
                hasDecimalPoint = true
            } else {
                isSuccessful = false
            }
        } else {
            isSuccessful = false
        }
        if (isSuccessful) digitCount = 0
        return isSuccessful
    }

    @SuppressLint("SetTextI18n")
    private fun addDigit(digit: String): Boolean /* Return if the number can be added to the number text */ {
        val input = textViewInputNumbers.text.toString()
        digitCount = 0
        currentNumber = "" // Reset the current number string
        // We need to identify the part of the string that needs to be checked if the number will
        // exceed 15 digits
        // For that we keep collecting the numbers and store in currentNumber

        // Start iterating the string from last because we need to only check the last number and not
        // the whole string
        var idx = input.length - 1
        // digitCount counts the trailing digits, and stays 0 for a one-character input. A run tops
        // out at 15 digits, after an operator, '(' or ',' as from the start of the input.
        if (idx > 0) {
            while (true) {
                // As soon as any character that is not number found, break
                if (getTokenType("" + input[idx]) != TYPE_NUMBER) {
                    break
                }
                digitCount++
                // Set the current number after extracting it from input
                currentNumber = "" + input[idx]
                if (idx == 0) {
                    break
                }
                idx--
            }
        }

        // True when a ',' is anywhere in the input, not only in the last number.
        hasDecimalPoint = input.indexOf(',') != -1

        // There is a limitation that we can have maximum of 15 digits.
        if (digitCount >= 15 || (currentNumber == "x" && digitCount >= 10)) {
            Toast.makeText(context, "maximum length", Toast.LENGTH_LONG).show()
            return false
        }

        var digitToAdd = digit
        if (textViewInputNumbers.text.length > 0) {
            val lastVal =
                "" + textViewInputNumbers.text[textViewInputNumbers.text.length - 1]
            val prevToken = getTokenType(lastVal)
            // A lone "0" is replaced: digitToAdd stays just the new digit, so "0" then 5 gives
            // "5".
            if (textViewInputNumbers.text.length == 1 && prevToken == TYPE_NUMBER && lastVal == "0") {
                // As only one character is present, that character is number and it's 0
                // replace 0 with the new digit
            } else if (prevToken == TYPE_OPEN_PAREN) {
                // if previous token is open parenthesis then just add the digit
                digitToAdd =
                    textViewInputNumbers.text.toString() + digitToAdd
            } else if (prevToken == TYPE_CLOSE_PAREN ||
                lastVal == "%"
            ) {
                // 1. if previous token is close parenthesis
                // 2. if previous token is %
                // then we need to add implied multiplication
                digitToAdd =
                    textViewInputNumbers.text.toString() + 'x' + digitToAdd
            } else if (prevToken != TYPE_DECIMAL &&
                prevToken != TYPE_OPERATOR &&
                prevToken != TYPE_NUMBER
            ) {
                // In all cases except above there should be no need to append digit to the
                // input. So we can return false
                return false
            } else {
                // Input text will be number or operator or ,
                // Simply append the digit
                digitToAdd =
                    textViewInputNumbers.text.toString() + digitToAdd
            }
        } else {
            // If the input is empty, simply add the digit
            digitToAdd = textViewInputNumbers.text.toString() + digitToAdd
        }
        textViewInputNumbers.setText(digitToAdd)
        // The number has been added, return true
        return true
    }

    @SuppressLint("SetTextI18n")
    private fun addOperator(operator: String): Boolean /* Return if the operator was added successfully */ {
        val numTextLen = textViewInputNumbers.text.length
        Log.d("addOperand", "addOperand: $numTextLen")

        if (numTextLen > 0) {
            val expressionLastChar = "" + textViewInputNumbers.text[numTextLen - 1]
            Log.d("addOperand", "addOperand1: $expressionLastChar")

            // An operator is never placed after another one, so operators cannot be chained or
            // swapped. An empty input refuses every operator, so no expression starts with a sign.
            if (expressionLastChar == "x" || expressionLastChar == "+" || expressionLastChar == "-" || expressionLastChar == "*" || expressionLastChar == "÷" || expressionLastChar == "%") {
                Log.d("addOperand", "addOperand2: $numTextLen")
                Toast.makeText(context, "Wrong format", Toast.LENGTH_LONG).show()
                return false
            }

            // If operator is % and last char is number then add
            if (operator == "%" && getTokenType(expressionLastChar) == TYPE_NUMBER) {
                // Add the operator if the current expression ends with number
                Log.d("addOperand", "addOperand3: $expressionLastChar")
            } else if (operator == "%") {
                return false
            } else {
                // Allow all other operators
                Log.d("addOperand", "addOperand3: $operator $expressionLastChar")
            }

            textViewInputNumbers.setText(textViewInputNumbers.text.toString() + operator)
            hasDecimalPoint = false
            resultShown = false
            // A new operator starts a new operand, so the operand that would be repeated is
            // dropped.
            pendingExpression = ""
        } else {
            Toast.makeText(context, "Wrong Format. Operand Without any numbers?", Toast.LENGTH_LONG).show()
            return false
        }

        digitCount = 0
        return true
    }

    /**
     * One button both opens and closes. At depth > 0 it opens a nested group after an operator or
     * '(' and closes one after ')' or a digit; after ',' nothing is added. At depth 0 a
     * non-operator end gets implied multiplication: "5" becomes "5x(".
     */
    private fun handleParenthesis(): Boolean {
        val numTextLen = textViewInputNumbers.text.length
        var added = true
        if (numTextLen != 0 &&
            parenthesisDepth > 0 &&
            numTextLen > 0
        ) {
            val lastVal =
                "" + textViewInputNumbers.text[numTextLen - 1]
            val tok = getTokenType(lastVal)
            when (tok) {
                TYPE_OPERATOR, TYPE_OPEN_PAREN -> {
                    textViewInputNumbers.setText(
                        textViewInputNumbers.text
                            .toString() + '('
                    )
                    parenthesisDepth++
                    hasDecimalPoint = false
                }
                TYPE_CLOSE_PAREN, TYPE_NUMBER -> {
                    textViewInputNumbers.setText(
                        textViewInputNumbers.text
                            .toString() + ')'
                    )
                    parenthesisDepth--
                    hasDecimalPoint = false
                }
                else -> added = false
            }
        } else if (numTextLen == 0) {
            textViewInputNumbers.setText(
                textViewInputNumbers.text.toString() + '('
            )
            hasDecimalPoint = false
            parenthesisDepth++
        } else if (parenthesisDepth == 0 && numTextLen > 0) {
            var inputText = ""
            val lastExpChar =
                "" + textViewInputNumbers.text[numTextLen - 1]
            if (getTokenType(lastExpChar) == TYPE_OPERATOR) {
                inputText = textViewInputNumbers.text.toString() + '('
            } else {
                inputText = textViewInputNumbers.text.toString() + "x("
            }
            textViewInputNumbers.setText(inputText)
            hasDecimalPoint = false
            parenthesisDepth++
        } else {
            added = false
        }
        if (added) digitCount = 0
        return added
    }

    private fun setClickListeners() {
        buttonNumber0.setOnClickListener(this)
        buttonNumber1.setOnClickListener(this)
        buttonNumber2.setOnClickListener(this)
        buttonNumber3.setOnClickListener(this)
        buttonNumber4.setOnClickListener(this)
        buttonNumber5.setOnClickListener(this)
        buttonNumber6.setOnClickListener(this)
        buttonNumber7.setOnClickListener(this)
        buttonNumber8.setOnClickListener(this)
        buttonNumber9.setOnClickListener(this)

        buttonClear.setOnClickListener(this)
        buttonParentheses.setOnClickListener(this)

        buttonPercent.setOnClickListener(this)
        buttonDivision.setOnClickListener(this)
        buttonMultiplication.setOnClickListener(this)
        buttonSubtraction.setOnClickListener(this)
        buttonAddition.setOnClickListener(this)
        buttonEqual.setOnClickListener(this)
        buttonDot.setOnClickListener(this)

        // applies the result and closes the calculator
        requireView().findViewById<ImageView>(ResourceIds.imageApply).setOnClickListener {
            // Cleared so that Apply evaluates the input as typed, without a repeated operand.
            resultShown = false
            if (textViewInputNumbers.text.toString() != "") {
                // An input that does not evaluate is not applied; the calculator stays with its message.
                if (!calculate(textViewInputNumbers.text.toString().replace(",", "."))) return@setOnClickListener
            }
            // With an empty input the last computed result is applied, or 0.0 if nothing was ever
            // computed.
            dataViewModel.applyRateChange(result, true)
            Log.d("tesvalue", "$result ----+++++")

            analytics?.logEvent(
                "BigCalculator_OK_Clicked_Clicked",
                Bundle()
            )

            popIfOnCalculator()
        }

        // opens the remove ads screen
        requireView().findViewById<ConstraintLayout>(ResourceIds.layoutRemoveAds).setOnClickListener {
            val navDest = navController.currentDestination
            // Navigating with this action from another destination throws
            // IllegalArgumentException; the check keeps repeated taps from reaching it.
            if (navDest?.id == R.id.calculatorFragment2) {
                navController.navigate(R.id.action_calculatorFragment2_to_removeAdsFragment)
            }
        }
    }

    private fun calculate(text: String, onlyCorrect: Boolean = true): Boolean {
        val resl: String
        try {
            // Replace all the symbols with appropriate characters
            // When result in displayed, calculation is performed on pending expression
            var expr = if (resultShown) "$text$pendingExpression" else {
                // Update the pending expression
                updatePendingExpression(text)
                text
            }
            // % means divide by 100, so "50%x8" becomes "50/100*8" = 4.
            expr = expr.replace(Regex("%"), "/100")
            expr = expr.replace(Regex("x"), "*")
            // Every non-ASCII character, ÷ included, becomes division.
            expr = expr.replace(Regex("[^\\x00-\\x7F]"), "/")
            val result = ExpressionEvaluator.evaluate(expr)

            // A division by zero gives Infinity (or NaN for 0/0), which BigDecimal cannot hold; the
            // division by zero branch below takes it.
            if (!result.isFinite()) {
                resl = "Infinity"
            } else {
                val decimal = BigDecimal(result.toString())
                // Eight decimals, rounded half up: 2/3 gives 0.66666667.
                val rounded: BigDecimal = decimal.setScale(8, BigDecimal.ROUND_HALF_UP)

                resl = rounded.toPlainString()
            }
            resultShown = true
        } catch (err: Exception) {
            // The error is only shown when requested
            if (onlyCorrect) {
                Toast.makeText(context, "Wrong Format", Toast.LENGTH_SHORT)
                    .show()
            }
            return false
        }
        if (resl == "Infinity") {
            val resultView = requireView().findViewById<AutofitTextView>(ResourceIds.textResult)
            Toast.makeText(
                context,
                "Division by zero is not allowed",
                Toast.LENGTH_SHORT
            ).show()
            resultView.text = text
            return false
        }
        if (resl.contains(".")) {
            // With scale 8 the plain string always has a point. Trailing zeros and a bare point
            // are stripped: "2.50000000" gives "2.5" and "100.00000000" gives "100".
            val value = resl.replace(Regex("""\.?0*$"""), "")
            Log.d("testResult", value)
            // this.result is needed because the local val result shadows the field; this field is
            // what Apply hands to the view model.
            this.result = value.toDouble()
            val tvResult = requireView().findViewById<AutofitTextView>(ResourceIds.textResult)

            tvResult.text =
                AmountFormatter.format(
                    this.result,
                    12
                )
            Log.d(
                "testResult2",
                AmountFormatter.format(
                    this.result,
                    12
                )
            )
        }
        return true
    }

    /**
     * Only single-character tokens are passed. A digit is TYPE_NUMBER, "x" and "÷" are the
     * multiply and divide signs, and '.' or anything unlisted gives -1. "-".toInt() throws, so
     * signs fall through to the when.
     */
    private fun getTokenType(input: String): Int {
        try {
            input.toInt()
            return TYPE_NUMBER
        } catch (err: NumberFormatException) {
            when (input) {
                "+", "-", "x", "÷", "%" -> return TYPE_OPERATOR
                "(" -> return TYPE_OPEN_PAREN
                ")" -> return TYPE_CLOSE_PAREN
                "," -> return TYPE_DECIMAL
            }
        }
        return -1
    }

    private fun setTouchListeners() {
        buttonNumber0.setOnTouchListener(this)
        buttonNumber1.setOnTouchListener(this)
        buttonNumber2.setOnTouchListener(this)
        buttonNumber3.setOnTouchListener(this)
        buttonNumber4.setOnTouchListener(this)
        buttonNumber5.setOnTouchListener(this)
        buttonNumber6.setOnTouchListener(this)
        buttonNumber7.setOnTouchListener(this)
        buttonNumber8.setOnTouchListener(this)
        buttonNumber9.setOnTouchListener(this)

        buttonClear.setOnTouchListener(this)
        buttonParentheses.setOnTouchListener(this)

        buttonPercent.setOnTouchListener(this)
        buttonDivision.setOnTouchListener(this)
        buttonMultiplication.setOnTouchListener(this)
        buttonSubtraction.setOnTouchListener(this)
        buttonAddition.setOnTouchListener(this)
        buttonDot.setOnTouchListener(this)

        // A long press resets the input, the parser state and the result, which Apply then hands
        // on as the 0 shown.
        buttonClear.setOnLongClickListener {
            textViewInputNumbers.setText("")
            requireView().findViewById<AutofitTextView>(ResourceIds.textResult).text = "0"
            result = 0.0
            parenthesisDepth = 0
            hasDecimalPoint = false
            resultShown = false
            true
        }

        // This replaces the click listener set in setClickListeners, because setTouchListeners
        // runs later in onViewCreated, so equals never reaches onClick. It copies the shown result
        // into the input with every '.' removed and then blanks the result view. An empty result
        // view leaves both views untouched.
        buttonEqual.setOnClickListener {
            if (requireView().findViewById<AutofitTextView>(ResourceIds.textResult).text.toString().isNotEmpty()) {
                textViewInputNumbers.text =
                    requireView().findViewById<AutofitTextView>(ResourceIds.textResult).text.toString()
                        .replace(".", "")
                requireView().findViewById<AutofitTextView>(ResourceIds.textResult).text =
                    ""
            }
        }
    }

    private fun updateResult() {
        // The input is evaluated as typed, also after a refused key, so no operand is repeated.
        resultShown = false
        // The result view is blanked first, so a failed evaluation leaves it empty rather than
        // stale.
        requireView().findViewById<AutofitTextView>(ResourceIds.textResult)
            .setText("")
        // The evaluator takes '.' as the decimal mark, while the input uses ','.
        val exprStr = textViewInputNumbers.text.toString().replace(",", ".")

        if (exprStr == "") {
            // An empty input evaluates as "0", so the result view shows 0 and the result field
            // becomes 0.0.
            calculate("0", false)
        } else {
            calculate(exprStr, false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cacurator2, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        Flags.calculatorActive = false
    }

    override fun onClick(view: View) {
        // A rejected input still refreshes the result
        when (view.id) {
            buttonNumber0.id -> {
                if (!addDigit("0")) return updateResult()
            }
            buttonNumber1.id -> {
                if (!addDigit("1")) return updateResult()
            }
            buttonNumber2.id -> {
                if (!addDigit("2")) return updateResult()
            }
            buttonNumber3.id -> {
                if (!addDigit("3")) return updateResult()
            }
            buttonNumber4.id -> {
                if (!addDigit("4")) return updateResult()
            }
            buttonNumber5.id -> {
                if (!addDigit("5")) return updateResult()
            }
            buttonNumber6.id -> {
                if (!addDigit("6")) return updateResult()
            }
            buttonNumber7.id -> {
                if (!addDigit("7")) return updateResult()
            }
            buttonNumber8.id -> {
                if (!addDigit("8")) return updateResult()
            }
            buttonNumber9.id -> {
                if (!addDigit("9")) return updateResult()
            }

            buttonClear.id -> {
                var inputText = textViewInputNumbers.text.toString()
                if (inputText.isNotEmpty()) {
                    // A removed parenthesis no longer counts as open or closed.
                    if (inputText.endsWith('(')) parenthesisDepth-- else if (inputText.endsWith(')')) parenthesisDepth++
                    inputText = inputText.substring(0, inputText.length - 1)
                }
                if (inputText.isNotEmpty() && inputText[inputText.length - 1] == '.') {
                    inputText = inputText.substring(0, inputText.length - 1)
                }
                textViewInputNumbers.setText(inputText)
            }

            buttonParentheses.id -> {
                if (!handleParenthesis()) return updateResult()
            }
            buttonPercent.id -> {
                if (!addOperator("%")) return updateResult()
            }
            buttonDivision.id -> {
                if (!addOperator("÷")) return updateResult()
            }
            buttonMultiplication.id -> {
                if (!addOperator("x")) return updateResult()
            }
            buttonSubtraction.id -> {
                if (!addOperator("-")) return updateResult()
            }
            buttonAddition.id -> {
                if (!addOperator("+")) return updateResult()
            }

            buttonDot.id -> {
                if (!addDecimalPoint()) return updateResult()
            }

            else -> return updateResult()
        }

        // Accepted input clears resultShown, so the evaluation uses the input as typed and
        // refreshes pendingExpression.
        resultShown = false
        updateResult()
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {

            }
        }
        // Returning false leaves the event unconsumed, so click listeners still fire.
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        super.onCreate(savedInstanceState)
        requireView().findViewById<AutofitTextView>(ResourceIds.textResult).setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, 70f)

        analytics = FirebaseAnalytics.getInstance(requireContext())

        analytics?.logEvent("BigCalculator_Show", Bundle())

        initNavController(view)
        bindButtons(view)
        setClickListeners()
        setTouchListeners()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // screenTag is assigned before super.onCreate, so it is already set while the base class's
        // onCreate runs.
        screenTag = "Calculator2"

        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this instance is shared with the other fragments of that
        // activity.
        dataViewModel = ViewModelProvider(activity as FragmentActivity)[CurrencyViewModel::class.java]
    }
}
