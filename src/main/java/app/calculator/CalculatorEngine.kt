/*
 * Drives a keypad calculator: digit keys build a display string, operation keys store the shown
 * number and an operation id, and equals combines the operands through OperationFactory. The
 * fields carry the state between key presses. firstOperand holds the left value and every result,
 * secondOperand holds the right value, and pendingOperation holds the operation id. lastAction
 * records the last key kind ("digit", "equals" or an operation id), and startNewEntry says whether
 * the next digit replaces the display. Each display change passes through setDisplay to the
 * ValueListener. Root and factorial act at once on the shown number. Binary operations wait for
 * equals or for the next operation key, which commits the chain.
 */
package app.calculator

import android.content.Context
import app.calculator.operations.OperationFactory
import currency.currencyconverter.currencyexchangeapp.R

class CalculatorEngine(
    private val calculator: ValueListener,
    private val context: Context
) {

    /**
     * Holds the grouped text as shown, e.g. "12,345"; parseDisplay strips the commas before
     * converting.
     */
    private var display = ""
    private var firstOperand = 0.0
    private var secondOperand = 0.0
    private var lastAction = ""
    /**
     * Set after an operation key, so that the next digit starts from "0" instead of being appended
     * to the shown number.
     */
    private var startNewEntry = false
    private var pendingOperation: String = ""
    /**
     * True only while the latest operation key was "percent".
     */
    private var percentMode = false

    /**
     * clearState leaves display empty, so setDisplay("0") is needed to both store and report a
     * starting "0".
     */
    init {
        clearState()
        setDisplay("0")
        showExpression("")
    }

    // ================= OPERATIONS =================

    private fun calculate(): Double {

        // The expression uses the operands as typed, before percent scaling, e.g. "200%10%".
        buildExpression()

        // Percent mode hands on that percent of the first as the second operand, e.g. 200 and 10
        // gives 20. The typed operand stays, so a repeated equals applies the same percent.
        var second = secondOperand
        if (percentMode) {
            second *= firstOperand / 100
        }

        // With no usable operation (pendingOperation empty or "equals"), create gives null,
        // nothing is shown and calculate returns 0.0.
        val operation = OperationFactory.create(pendingOperation, firstOperand, second)
        if (operation != null) {
            showResult(operation.calculate())
        }

        return operation?.calculate() ?: 0.0
    }

    private fun appendDecimal() {
        // A second point is ignored, so "12." stays "12.". The text is not regrouped here.
        setDisplay(if (!display.contains(".")) "$display." else display)
    }

    // ================= FORMAT =================

    private fun formatNumber(num: String): String {

        // Text with a point is kept as typed, so "1.50" or "1." survive entry; integers are
        // regrouped, e.g. "12345" becomes "12,345".
        if (num.contains(".")) return num

        return NumberFormatter.format(
            NumberFormatter.parse(num)
        )
    }

    private fun parseDisplay(): Double {
        return NumberFormatter.parse(display)
    }

    /**
     * Unknown ids, including "equals", map to "", which buildExpression treats as nothing to show.
     */
    private fun symbolFor(operation: String?): String = when (operation) {
        "plus" -> "+"
        "minus" -> "-"
        "multiply" -> "*"
        "divide" -> "/"
        "power" -> "^"
        "percent" -> "%"
        "root" -> "√"
        "factorial" -> "!"
        else -> ""
    }

    // ================= SPECIAL =================

    private fun applyFactorial(): Double {
        // pendingOperation is already "factorial" here, so calculate shows the result and stores
        // it as firstOperand.
        firstOperand = parseDisplay()
        return calculate()
    }

    private fun applyRoot() {
        firstOperand = parseDisplay()
        calculate()
    }

    // ================= PRIVATE =================

    private fun resetIfNewEntry() {
        // Only the field changes here; the listener sees the new text with the next setDisplay,
        // e.g. after "5 +", pressing 3 gives "03", which formats to "3".
        if (startNewEntry) display = "0"
        startNewEntry = false
    }

    /**
     * percentMode is left as it is; the next setOperation sets it again.
     */
    private fun clearState() {
        firstOperand = 0.0
        secondOperand = 0.0
        startNewEntry = false
        pendingOperation = ""
        display = ""
        lastAction = ""
    }

    private fun showExpression(value: String) {
        calculator.onExpressionChanged(value, context)
    }

    private fun buildExpression() {

        val left = NumberFormatter.format(firstOperand)
        val right = NumberFormatter.format(secondOperand)
        val symbol = symbolFor(pendingOperation)

        val expression = when {
            // Unary operations put the symbol on one side, e.g. "√9" or "5!"; binary ones give
            // left, symbol, right, e.g. "1,200+3".
            symbol == "√" -> "$symbol$left"
            symbol == "!" -> "$left$symbol"
            symbol.isEmpty() -> return
            else -> buildString {
                append(left)
                append(symbol)
                append(right)
                if (percentMode) append("%")
            }
        }

        showExpression(expression)
    }

    private fun showResult(value: Double) {
        setDisplay(NumberFormatter.format(value))
        // The result becomes the left operand, so chained operations and repeated equals continue
        // from it.
        firstOperand = value
    }

    private fun appendZero() {
        // A lone "0" never becomes "00", while "10" becomes "100".
        if (display != "0") appendDigit(0)
    }

    // ================= PUBLIC =================

    fun appendDigit(digit: Int) {
        // The grouped text is appended to and regrouped, e.g. "1,234" plus 5 gives "1,2345", which
        // parses to 12345 and shows "12,345".
        setDisplay(formatNumber(display + digit))
    }

    fun backspace() {

        // A NaN result cannot be edited, so backspace clears everything.
        if (display.contains("NaN")) {
            reset()
            return
        }

        // The last character is dropped only while more than one digit remains, counting a leading
        // minus, so "7" and "-5" both become "0".
        val newValue =
            if (display.length > if (!display.contains("-")) 1 else 2)
                display.substring(0, display.length - 1)
            else "0"

        // A point left at the end is removed, e.g. "1.5" becomes "1." and then "1". Regrouping
        // then turns "1,23" into "123".
        val cleaned = newValue.replace(Regex("\\.$"), "")
        val formatted = formatNumber(cleaned)

        setDisplay(formatted)
        // While the second operand of a pending binary operation is typed, the left one stays.
        if (lastAction != "digit" || symbolFor(pendingOperation) in listOf("", "√", "!")) firstOperand = NumberFormatter.parse(formatted)
    }

    /**
     * After a digit, the shown number becomes the second operand. After an earlier equals, the
     * stored second operand is applied again to the last result, e.g. 2+3 = 5, then = 8. Right
     * after an operation key, the method returns 0.0 without calculating.
     */
    fun pressEquals(): Double {

        var result = 0.0

        // This check must come before the digit branch, which sets lastAction to "equals", so that
        // one press runs only one calculation.
        if (lastAction == "equals") {
            result = calculate()
        }

        if (lastAction == "digit") {

            secondOperand = parseDisplay()
            result = calculate()
            lastAction = "equals"
        }

        return result
    }

    fun setOperation(operation: String) {
        percentMode = operation == "percent"

        // A binary key pressed after a number first finishes the pending operation, so "2 + 3 ×"
        // shows 5 before multiplying. Root and factorial skip this step.
        if (lastAction == "digit" && operation != "root" && operation != "factorial") {
            commitCurrentValue()
        }
        startNewEntry = true
        lastAction = operation
        pendingOperation = operation

        if (operation == "root") {
            applyRoot()
            // Cleared so that a digit typed next is appended to the shown result, e.g. √9 shows 3,
            // then pressing 4 gives "34".
            startNewEntry = false
        }
        if (operation == "factorial") {
            applyFactorial()
            startNewEntry = false
        }
    }

    fun reset() {
        clearState()
        setDisplay("0")
        showExpression("")
    }

    fun commitCurrentValue() {
        // When an operation is pending, calculate replaces the display with its result, so the
        // second parseDisplay reads that result. With nothing pending, the typed number simply
        // becomes the left operand.
        secondOperand = parseDisplay()
        calculate()
        firstOperand = parseDisplay()
    }

    fun onButtonPressed(id: Int) {

        // After equals, the next number starts a new calculation: "equals" maps to no operation,
        // and the digit replaces the shown result.
        if (lastAction == "equals") { pendingOperation = "equals"; startNewEntry = true }
        // Any id, even one missing from the when below, marks the last action as a digit and
        // applies a pending new entry.
        lastAction = "digit"
        resetIfNewEntry()

        when (id) {

            R.id.btn_decimal -> appendDecimal()

            R.id.btn_0 -> appendZero()

            R.id.btn_1 -> appendDigit(1)
            R.id.btn_2 -> appendDigit(2)
            R.id.btn_3 -> appendDigit(3)
            R.id.btn_4 -> appendDigit(4)
            R.id.btn_5 -> appendDigit(5)
            R.id.btn_6 -> appendDigit(6)
            R.id.btn_7 -> appendDigit(7)
            R.id.btn_8 -> appendDigit(8)
            R.id.btn_9 -> appendDigit(9)
        }
    }

    fun setDisplay(value: String) {
        // The listener is told before the field is updated.
        calculator.onValueChanged(value, context)
        display = value
    }
}
