/*
 * Checks that a fresh start reaches home and lists EUR, the one currency followed by default, with
 * its name and its value for 1 USD.
 */
package currency.currencyconverter.currencyexchangeapp

import androidx.recyclerview.widget.RecyclerView
import com.teldavex.activity.MainActivity2
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {

    @Test
    fun startReachesHomeAndListsFollowedCurrencies() {
        val activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        // A count of exactly one row means only the default is followed.
        waitUntil { activity.findViewById<RecyclerView>(R.id.rv_currency)?.adapter?.itemCount == 1 }
        val list = activity.findViewById<RecyclerView>(R.id.rv_currency)
        // EUR is followed by default; its value is 1 USD at the rates server's USD/EUR rate.
        waitUntil { texts(list).map { it.trim() }.containsAll(listOf("EUR", "Euro", "0,92")) }
    }
}
