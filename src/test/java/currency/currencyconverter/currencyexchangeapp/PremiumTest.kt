/*
 * Tests the remove-ads purchase: the IAP dialog from home's remove-ads icon, the remove-ads screen
 * reached through the calculator, a purchase found at start, and the feedback dialogs that follow
 * closing the IAP dialog. BillingClient's test hooks set the prices, and addTestPurchase makes an
 * item owned. Premium state is read from PrefsHelper's iap key and from AdsController. Where the
 * app is is read from the NavController's current destination.
 */
package currency.currencyconverter.currencyexchangeapp

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.navigation.Navigation
import app.config.Flags
import app.util.PrefsHelper
import com.android.billingclient.api.BillingClient
import com.ralretia.ads.AdsController
import com.teldavex.activity.MainActivity2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PremiumTest : AppTest() {

    private lateinit var activity: MainActivity2

    @Before
    fun resetBilling() {
        // Set before each test, as AppTest's reset clears billing test data. The dialog shows the
        // first price as the price and the second as the old one.
        BillingClient.setTestPrice("premium_remove_ads", "$1.99")
        BillingClient.setTestPrice("premium_remove_ads_old", "$3.99")
    }

    private fun destination() =
        Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    private fun startAtHome() {
        activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        // Both hold once the home fragment is shown with its remove-ads icon.
        waitUntil { destination() == R.id.homeFragment && activity.findViewById<View>(R.id.img_remove_ads) != null }
    }

    /** Press and release: the dialog's buttons act on the release. */
    private fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        // Both events share one timestamp and a point inside the view. Idling afterwards runs
        // whatever the release posted.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The IAP dialog, from home's remove-ads icon. */
    private fun openIapDialog(): Dialog {
        click(R.id.img_remove_ads)
        // tv_price marks the IAP dialog, so the wait ignores any other dialog shown first.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_price) != null }
        return ShadowDialog.getLatestDialog()
    }

    /** Home's calculator, then its remove-ads button. */
    private fun openRemoveAds() {
        click(R.id.img_calculator_select)
        waitUntil { destination() == R.id.calculatorFragment2 }
        click(R.id.layout_remove_ads)
        waitUntil { destination() == R.id.removeAdsFragment }
    }

    private fun assertNotPremium() {
        assertFalse(PrefsHelper.getBoolean("iap", false))
        assertFalse(AdsController.getInstance().isPremium())
    }

    @Test
    fun unpaidPurchaseLeavesTheAppFree() {
        startAtHome()
        val iap = openIapDialog()
        assertEquals("$1.99", iap.findViewById<TextView>(R.id.tv_price).text.toString())
        assertEquals("$3.99", iap.findViewById<TextView>(R.id.tv_price_old).text.toString())
        // No test purchase was added, so buying closes the dialog and grants nothing.
        tap(iap.findViewById(R.id.btn_buy))
        assertFalse(iap.isShowing)
        assertNotPremium()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.img_remove_ads).visibility)

        openRemoveAds()
        val buy = activity.findViewById<TextView>(R.id.btn_buy)
        // The price arrives later; tv_conversion_to shows it once it is loaded.
        waitUntil { activity.findViewById<TextView>(R.id.tv_conversion_to).text.toString() == "$1.99" }
        buy.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotPremium()
        // The buy button keeps its buy text rather than the purchased label.
        assertFalse(buy.text.toString() == activity.getString(R.string.purchased))
        click(R.id.back_button)
        waitUntil { destination() == R.id.calculatorFragment2 }
    }

    @Test
    fun testSetPurchaseTurnsPremiumOn() {
        // Added before start, so the purchase is already there when billing connects.
        BillingClient.addTestPurchase("premium_remove_ads")
        startAtHome()
        waitUntil { PrefsHelper.getBoolean("iap", false) }
        // Cleared after the purchase is seen, so the later check sees only what the return through
        // the splash did.
        Flags.splashAdsRequested = false
        // Back through the splash, which skips its ad, to home, where the remove-ads icon is gone.
        waitUntil(30) { destination() == R.id.homeFragment && activity.findViewById<View>(R.id.img_remove_ads)?.visibility == View.GONE }
        assertFalse(Flags.splashAdsRequested)
        assertTrue(AdsController.getInstance().isPremium())
        openRemoveAds()
        waitUntil { activity.findViewById<TextView>(R.id.btn_buy).text.toString() == activity.getString(R.string.purchased) }
    }

    @Test
    fun cancelledPurchaseAsksForFeedbackByEmail() {
        startAtHome()
        val iap = openIapDialog()
        // Closing the IAP dialog opens a feedback dialog in its place.
        tap(iap.findViewById(R.id.iv_close))
        val feedback = ShadowDialog.getLatestDialog()
        assertNotSame(iap, feedback)
        // The first choice gives the mail text It costs too much.
        feedback.findViewById<RadioGroup>(R.id.rg_feedback1).getChildAt(0).performClick()
        feedback.findViewById<View>(R.id.btn_submit1).performClick()
        // Submitting starts an email intent, which the shadow records.
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("It costs too much", mail.getStringExtra(Intent.EXTRA_TEXT))
        // The subject carries the app name and 2.0.3.
        assertEquals("Feedback to ${activity.getString(R.string.app_name)} - 2.0.3", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertFalse(feedback.isShowing)
    }

    @Test
    fun secondFeedbackChoiceOpensTheSecondDialog() {
        startAtHome()
        tap(openIapDialog().findViewById(R.id.iv_close))
        val first = ShadowDialog.getLatestDialog()
        // The second choice opens a second dialog rather than sending mail.
        first.findViewById<RadioGroup>(R.id.rg_feedback1).getChildAt(1).performClick()
        first.findViewById<View>(R.id.btn_submit1).performClick()
        val second = ShadowDialog.getLatestDialog()
        assertNotSame(first, second)
        second.findViewById<View>(R.id.rbFeedback2).performClick()
        second.findViewById<View>(R.id.btn_submit2).performClick()
        assertEquals("I have no PayPal", shadowOf(activity).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))
        assertFalse(second.isShowing)
    }
}
