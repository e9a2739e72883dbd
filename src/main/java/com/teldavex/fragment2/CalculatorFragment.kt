package com.teldavex.fragment2

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.config.ResourceIds
import app.calculator.CalculatorEngine
import app.calculator.NumberFormatter
import app.calculator.ValueListener
import app.ext.getTrimmedText
import app.viewmodel.CurrencyViewModel
import com.teldavex.customview.ResultViewHelper
import com.google.firebase.analytics.FirebaseAnalytics
import currency.currencyconverter.currencyexchangeapp.R

class CalculatorFragment : AdsBaseFragment(), ValueListener {

    private lateinit var calc: CalculatorEngine
    private lateinit var navController: NavController
    private lateinit var dataViewModel: CurrencyViewModel

    // Calculator state
    private var leftOperand = ""      // value entered before the operator
    private var rightOperand = ""     // value entered after the operator
    private var operatorSymbol = ""   // current operator string
    private var operatorPending = false
    private var resultShown = false
    private var currentValue = "0.0"  // latest result from engine

    /**
     * Scoping to the activity makes applyRateChange in onOkClicked reach the same CurrencyViewModel
     * instance as other fragments of this activity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Activity-scoped view model
        dataViewModel = ViewModelProvider(activity as FragmentActivity)[CurrencyViewModel::class.java]
    }

    // Inflate the calculator layout
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_cacurator, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        super.onActivityCreated(savedInstanceState)

        analytics = FirebaseAnalytics.getInstance(requireContext())
        analytics?.logEvent("BigCalculator_Show", Bundle())

        initNavController(view)
        setupClickListeners()
    }

    //region Calculator logic

    /** Navigates up if the calculator is the current destination. */
    private fun navigateUpIfOnCalculator() {
        // After the view is destroyed, view is null and nothing happens. Checking the destination
        // first keeps a second tap from popping a different screen.
        val navController = view?.let { Navigation.findNavController(it) } ?: return
        if (navController.currentDestination?.id == R.id.calculatorFragment) navController.navigateUp()
    }

    /** Shows the left operand and the operator in the expression area. */
    @SuppressLint("SetTextI18n")
    private fun updateExpressionText() {
        // Only the left side is shown while an operator is pending. The trailing space leaves room
        // for the right operand, which appears once equals is pressed.
        val expression = "$leftOperand $operatorSymbol "
        requireView().findViewById<TextView>(ResourceIds.textView4).text = expression
    }

    private fun resetInputState() {
    }

    private fun refreshKeypad() {
    }

    private fun resetDisplay() {
    }

    /** Returns true if the expression text, or the result text when [includeResult] is set, is not empty. */
    private fun hasDisplayText(includeResult: Boolean): Boolean {
        var displayText = requireView().findViewById<TextView>(ResourceIds.textView4).getTrimmedText()
        if (includeResult) {
            displayText = requireView().findViewById<TextView>(ResourceIds.result).getTrimmedText()
        }
        // With includeResult set, the result text replaces the expression text, so only one field
        // is checked. A true return consumes the long press, and an empty field leaves it
        // unconsumed.
        return displayText.length > 0
    }

    /** Input buttons whose ids are passed to the calculator engine. */
    private fun getDigitViews(): Array<ImageView> = arrayOf(
        requireView().findViewById(ResourceIds.keypadButton1),
        requireView().findViewById(ResourceIds.keypadButton2),
        requireView().findViewById(ResourceIds.keypadButton3),
        requireView().findViewById(ResourceIds.keypadButton4),
        requireView().findViewById(ResourceIds.keypadButton5),
        requireView().findViewById(ResourceIds.keypadButton6),
        requireView().findViewById(ResourceIds.keypadButton7),
        requireView().findViewById(ResourceIds.keypadButton8),
        requireView().findViewById(ResourceIds.keypadButton9),
        requireView().findViewById(ResourceIds.keypadButton10),
        requireView().findViewById(ResourceIds.keypadButton11)
    )

    private fun setupClickListeners() {
        // The engine reports values back through this fragment as ValueListener. It is created
        // before any button can call it.
        calc = CalculatorEngine(this, requireContext())

        with(view) {
            requireView().findViewById<ImageView>(ResourceIds.addButton).setOnClickListener(::onAddClicked)
            requireView().findViewById<ImageView>(ResourceIds.minusButton).setOnClickListener(::onMinusClicked)
            requireView().findViewById<ImageView>(ResourceIds.multiplyButton).setOnClickListener(::onMultiplyClicked)
            requireView().findViewById<ImageView>(ResourceIds.divideButton).setOnClickListener(::onDivideClicked)
            requireView().findViewById<ImageView>(ResourceIds.percentButton).setOnClickListener(::onPercentClicked)

            requireView().findViewById<ImageView>(ResourceIds.clearButton).setOnClickListener(::onClearClicked)
            requireView().findViewById<ImageView>(ResourceIds.clearButton).setOnLongClickListener(::onClearLongClicked)

            requireView().findViewById<ImageView>(ResourceIds.okButton).setOnClickListener(::onOkClicked)

            getDigitViews().forEach { digitButton -> digitButton.setOnClickListener(::onDigitClicked) }

            requireView().findViewById<ImageView>(ResourceIds.equalsButton).setOnClickListener(::onEqualsClicked)

            requireView().findViewById<TextView>(ResourceIds.textView4).setOnLongClickListener(::onExpressionLongClick)
            requireView().findViewById<TextView>(ResourceIds.result).setOnLongClickListener(::onResultLongClick)
            ResultViewHelper.setupTextView(requireView().findViewById(ResourceIds.result))
        }

        refreshKeypad()
        resetDisplay()

        requireView().findViewById<ConstraintLayout>(ResourceIds.removeAdsLayout).setOnClickListener(::onRemoveAdsClicked)
    }

    // region Listeners

    private fun onAddClicked(it: View?) {
        analytics?.logEvent("BigCalculator_ADD_Clicked", Bundle())
        // The engine gets an operation name, while operatorSymbol is only display text. Multiply
        // shows "x" and divide shows ":".
        calc.setOperation("plus")
        resetInputState()
        operatorPending = true
        operatorSymbol = "+"
        updateExpressionText()
    }

    private fun onMinusClicked(it: View?) {
        analytics?.logEvent("BigCalculator_Minus_Clicked", Bundle())
        calc.setOperation("minus")
        resetInputState()
        operatorPending = true
        operatorSymbol = "-"
        updateExpressionText()
    }

    private fun onMultiplyClicked(it: View?) {
        analytics?.logEvent("BigCalculator_Multiply_Clicked", Bundle())
        calc.setOperation("multiply")
        resetInputState()
        operatorPending = true
        operatorSymbol = "x"
        updateExpressionText()
    }

    private fun onDivideClicked(it: View?) {
        analytics?.logEvent("BigCalculator_Divide_Clicked", Bundle())
        calc.setOperation("divide")
        resetInputState()
        operatorPending = true
        operatorSymbol = ":"
        updateExpressionText()
    }

    private fun onPercentClicked(it: View?) {
        analytics?.logEvent("BigCalculator_Percent_Clicked", Bundle())
        calc.setOperation("percent")
        resetInputState()
        operatorPending = true
        operatorSymbol = "%"
        updateExpressionText()
    }

    private fun onClearClicked(it: View?) {
        calc.backspace()
        resetInputState()
    }

    /** Resets the calculator on long-press of the clear button. */
    private fun onClearLongClicked(it: View?): Boolean {
        // Returning true consumes the long press, so onClearClicked does not also run a backspace.
        // The pending operator and its operands go too, so the next number starts a new left operand.
        operatorPending = false
        rightOperand = ""
        operatorSymbol = ""
        requireView().findViewById<TextView>(ResourceIds.textView4).text = ""
        calc.reset()
        return true
    }

    /** Passes the current value to the shared view model and closes the calculator. */
    private fun onOkClicked(it: View?) {
        // Without any value received, currentValue is still "0.0", so OK passes zero.
        dataViewModel.applyRateChange(NumberFormatter.parse(currentValue), true)
        analytics?.logEvent("BigCalculator_OK_Clicked_Clicked", Bundle())
        navigateUpIfOnCalculator()
    }

    private fun onEqualsClicked(it: View?) {
        resetInputState()
        // operatorPending is cleared before pressEquals, so a value that arrives later through
        // onValueChanged is stored as leftOperand. The result then starts the next expression.
        operatorPending = false
        // The full expression is built from the operands held before the engine computes the
        // result.
        val expression = "$leftOperand $operatorSymbol $rightOperand"
        requireView().findViewById<TextView>(ResourceIds.textView4).text = expression
        resultShown = false
        calc.pressEquals()
    }

    private fun onExpressionLongClick(it: View?): Boolean {
        return hasDisplayText(false)
    }

    private fun onResultLongClick(it: View?): Boolean {
        return hasDisplayText(true)
    }

    private fun onRemoveAdsClicked(it: View?) {
        // The action starts at calculatorFragment, and the navigation component rejects it from
        // any other destination. A repeated tap after navigating is therefore ignored.
        if (navController.currentDestination?.id == R.id.calculatorFragment) navController.navigate(R.id.action_calculatorFragment_to_removeAdsFragment)
    }

    private fun onDigitClicked(digitButton: View?) {
        // Every digit button shares this listener, so the engine tells the keys apart by view id.
        calc.onButtonPressed(digitButton!!.id)
        resetInputState()
    }

    // endregion Listeners

    //endregion

    //region NavController

    private fun initNavController(view: View) {
        navController = Navigation.findNavController(view)
    }

    //endregion

    override fun onExpressionChanged(value: String, context: Context) {
        // No-op for calculator — result is delivered via onValueChanged
    }

    override fun onValueChanged(value: String, context: Context) {
        // currentValue keeps the engine's string before the separator swap, because onOkClicked
        // parses this form and not the displayed text.
        currentValue = value

        // Swap the decimal and grouping separators for display
        val formattedValue = value.replace(".", "!").replace(",", ".").replace("!", ",")

        // operatorPending picks the operand that takes each new value: before an operator it fills
        // leftOperand, after one it fills rightOperand. For example, 12 + 3 leaves leftOperand
        // "12" and rightOperand "3".
        if (operatorPending) rightOperand = formattedValue else leftOperand = formattedValue

        // The swap goes through "!" so the two replacements don't merge: "1,234.5" becomes
        // "1!234,5" and then "1.234,5". Swapping directly would turn every separator into the same
        // character.
        requireView().findViewById<TextView>(ResourceIds.result).text = formattedValue
    }
}
