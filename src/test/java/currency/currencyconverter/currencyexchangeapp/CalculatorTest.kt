/*
 * Drives the app's two calculators through their buttons and checks what each shows and what it
 * hands back home as the amount. Each screen test starts MainActivity2 and waits until the home
 * list shows EUR at 0,92. It then opens a calculator: the expression calculator through home's
 * calculator icon, or the engine calculator by navigating straight to its destination. A result
 * comes home in ed_current_number, and the EUR row then shows that amount times 0.92. The last
 * test builds a CalculatorEngine by hand, with a listener that records every value.
 */
package currency.currencyconverter.currencyexchangeapp

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.calculator.CalculatorEngine
import app.calculator.ValueListener
import com.teldavex.activity.MainActivity2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CalculatorTest : AppTest() {

    /**
     * Set by startHome, so every test that touches views calls startHome or openEngineCalculator
     * first.
     */
    private lateinit var activity: MainActivity2

    /** Starts the app and waits for home with EUR at the stand-in's rate. */
    private fun startHome() {
        activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        // Rates arrive on network threads, so the wait ends only once the EUR row has its value.
        // The safe call keeps the check false until the list is inflated.
        waitUntil { activity.findViewById<RecyclerView>(R.id.rv_currency)?.let { texts(it).contains("0,92") } == true }
    }

    /** The engine calculator: no action of the app leads to it, so the test goes to its destination. */
    private fun openEngineCalculator() {
        startHome()
        // Navigates with the nav host's controller. Waiting for btn_ok makes sure the fragment's
        // view is attached before any key is pressed.
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.calculatorFragment)
        waitUntil { activity.findViewById<View>(R.id.btn_ok) != null }
    }

    /**
     * Clicks in the given order with no looper idling between them, so the asserts after it see
     * what each key's handler did at once.
     */
    private fun press(vararg ids: Int) = ids.forEach { activity.findViewById<View>(it).performClick() }

    private fun shown(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Both must hold: the field shows the handed-back amount and the EUR row is recomputed from
     * it, e.g. 18 × 0.92 = 16,56.
     */
    private fun waitForHomeAmount(amount: String, eurValue: String) = waitUntil {
        activity.findViewById<TextView>(R.id.ed_current_number)?.text?.toString() == amount &&
            texts(activity.findViewById(R.id.rv_currency)).contains(eurValue)
    }

    @Test
    fun expressionCalculatorHandsItsResultHomeAsTheAmount() {
        startHome()
        press(R.id.img_calculator_select)
        waitUntil { activity.findViewById<View>(R.id.image_apply) != null }
        // Checks precedence: 12+3x2 is 12+6 = 18, not 15x2 = 30. The display writes multiply as x.
        press(R.id.btn_1, R.id.btn_2, R.id.btn_plus, R.id.btn_3, R.id.btn_multiply, R.id.btn_2)
        assertEquals("12+3x2", shown(R.id.textView4))
        assertEquals("18", shown(R.id.text_result))
        // An expression that does not evaluate is not applied: the calculator stays with its message.
        press(R.id.btn_plus, R.id.image_apply)
        // Idles so that whatever the apply click posted has run before the toast and destination
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Wrong Format", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.calculatorFragment2, Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id)
        // A short press on clear acts as backspace and removes the trailing plus, so 18 evaluates
        // again and apply goes home.
        press(R.id.btn_clear, R.id.image_apply)
        waitForHomeAmount("18", "16,56")
    }

    @Test
    fun expressionCalculatorKeepsPrecedenceParenthesesDecimalsAndClears() {
        startHome()
        press(R.id.img_calculator_select)
        waitUntil { activity.findViewById<View>(R.id.image_apply) != null }
        // The final clear deletes the 5, leaving 2+3x4, which is 2+12 = 14.
        press(R.id.btn_2, R.id.btn_plus, R.id.btn_3, R.id.btn_multiply, R.id.btn_4, R.id.btn_5, R.id.btn_clear)
        assertEquals("14", shown(R.id.text_result))
        // A long press on clear empties the whole expression.
        activity.findViewById<View>(R.id.btn_clear).performLongClick()
        assertEquals("", shown(R.id.textView4))
        // The one parenthesis key opens when none is open and closes after 2+3 when one is.
        press(R.id.button_parentheses, R.id.btn_2, R.id.btn_plus, R.id.btn_3, R.id.button_parentheses,
            R.id.btn_multiply, R.id.btn_1, R.id.btn_decimal, R.id.btn_5)
        assertEquals("(2+3)x1,5", shown(R.id.textView4))
        assertEquals("7,5", shown(R.id.text_result))
        // A refused second point leaves the result as it was; the next number takes its own point.
        press(R.id.btn_decimal)
        assertEquals("7,5", shown(R.id.text_result))
        press(R.id.btn_plus, R.id.btn_2, R.id.btn_decimal, R.id.btn_5)
        assertEquals("(2+3)x1,5+2,5", shown(R.id.textView4))
        assertEquals("10", shown(R.id.text_result))
        // A parenthesis taken back by backspace is no longer open.
        activity.findViewById<View>(R.id.btn_clear).performLongClick()
        // The parenthesis opened and then deleted no longer counts, so after 2 the key opens a new
        // one and puts an x before it.
        press(R.id.button_parentheses, R.id.btn_clear, R.id.btn_2, R.id.button_parentheses)
        assertEquals("2x(", shown(R.id.textView4))
        // Apply after a long press on clear hands home the 0 shown.
        activity.findViewById<View>(R.id.btn_clear).performLongClick()
        press(R.id.image_apply)
        // The amount is 0, so the EUR row also shows 0.
        waitForHomeAmount("0", "0")
    }

    @Test
    fun engineCalculatorRepeatsEqualsAndHandsItsResultHome() {
        openEngineCalculator()
        // A second equals repeats the last operation on the result: 5 + 3 = 8.
        press(R.id.btn_2, R.id.btn_plus, R.id.btn_3, R.id.btn_equals)
        assertEquals("5", shown(R.id.result))
        press(R.id.btn_equals)
        assertEquals("8", shown(R.id.result))
        // A digit after equals starts a new number.
        press(R.id.btn_4)
        assertEquals("4", shown(R.id.result))
        press(R.id.btn_ok)
        waitForHomeAmount("4", "3,68")
    }

    @Test
    fun engineDivisionByZeroShowsNaNAndBackspaceResets() {
        openEngineCalculator()
        // The division 5 / 0 is applied when plus is pressed, so NaN shows before any equals.
        press(R.id.btn_5, R.id.btn_divide, R.id.btn_0, R.id.btn_plus)
        assertEquals("NaN", shown(R.id.result))
        press(R.id.btn_clear)
        assertEquals("0", shown(R.id.result))
        press(R.id.btn_4, R.id.btn_plus, R.id.btn_1, R.id.btn_equals)
        assertEquals("5", shown(R.id.result))
    }

    @Test
    fun enginePercentModeTakesThatPercentOfTheFirstOperand() {
        openEngineCalculator()
        // 200, percent, 10, equals gives 10 percent of 200, which is 20.
        press(R.id.btn_2, R.id.btn_0, R.id.btn_0, R.id.btn_percent, R.id.btn_1, R.id.btn_0, R.id.btn_equals)
        assertEquals("20", shown(R.id.result))
    }

    @Test
    fun engineBackspaceDropsTheLastDigitAndADanglingPoint() {
        openEngineCalculator()
        press(R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_clear)
        assertEquals("12", shown(R.id.result))
        // Backspace on 12.5 removes the 5 and the point left behind, so 12 shows rather than 12.
        press(R.id.btn_decimal, R.id.btn_5, R.id.btn_clear)
        assertEquals("12", shown(R.id.result))
        // Backspace in the second operand keeps the first: 12+34, backspace, equals gives 15.
        press(R.id.btn_plus, R.id.btn_3, R.id.btn_4, R.id.btn_clear, R.id.btn_equals)
        assertEquals("15", shown(R.id.result))
    }

    @Test
    fun engineRootAndFactorialActOnTheShownValue() {
        // No key of the app's calculators sends "root" or "factorial"; the engine is driven directly.
        val values = ArrayList<String>()
        // The listener keeps each value the engine reports, so values.last() is what the engine
        // shows now. The application serves as its Context.
        val engine = CalculatorEngine(object : ValueListener {
            override fun onExpressionChanged(value: String, context: Context) {}
            override fun onValueChanged(value: String, context: Context) { values += value }
        }, RuntimeEnvironment.getApplication())
        engine.onButtonPressed(R.id.btn_8)
        engine.onButtonPressed(R.id.btn_1)
        // 8 then 1 enter 81, whose root is 9.
        engine.setOperation("root")
        assertEquals("9", values.last())
        // reset clears 81 so that 5 starts fresh; 5! = 120.
        engine.reset()
        engine.onButtonPressed(R.id.btn_5)
        engine.setOperation("factorial")
        assertEquals("120", values.last())
    }
}
