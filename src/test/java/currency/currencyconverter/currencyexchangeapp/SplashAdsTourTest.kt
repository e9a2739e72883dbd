/*
 * Covers the splash screen, ad requests and guided tours of MainActivity2 under Robolectric. Tests
 * start the activity with start, follow the navigation destination with at, and find tour tips by
 * matching on-screen texts against the known step texts. Splash behaviour is checked through
 * Flags.splashAdsRequested, the network state from connectivity() and the iap preference, and the
 * banner through AdsController log lines and view visibility. Tours advance through a tap
 * dispatched at the screen centre, and their once-only rule is checked by starting a second
 * activity that reads the same stored preferences.
 */
package currency.currencyconverter.currencyexchangeapp

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.navigation.Navigation
import app.config.Flags
import app.prefs.SharedPrefs
import app.util.PrefsHelper
import com.teldavex.activity.MainActivity2
import com.teldavex.fragment2.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** The splash, ads over the stand-in that serves none, and the guided tours. */
@RunWith(RobolectricTestRunner::class)
class SplashAdsTourTest : AppTest() {
    /**
     * Home tour steps in the order they must appear; tip() matches any of them, so the loop waits
     * for each exact step.
     */
    private val homeTour = listOf(
        "Tap the flag to change the base currency", "Tap here to open the calculator", "Tap F5 to update the rates",
        "Swipe a row sideways to delete it", "Hold a row and drag it to change the order", "Tap a row to see its chart",
        "Tap here to add more currencies"
    )
    private val listTour = "Tap a currency to follow it, then tap OK"

    @Test
    fun splashAsksForTheAdAndGoesHomeWhenNoneIsServed() {
        val activity = start()
        waitUntil { at(activity) == R.id.homeFragment }
        assertTrue(Flags.splashAdsRequested)
    }

    @Test
    fun offlineSplashGoesHomeAfterOneSecond() {
        // With no active network the splash requests no ad and leaves on a timer: it is still
        // current at 900 ms and home follows soon after.
        shadowOf(connectivity()).setActiveNetworkInfo(null)
        val activity = start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertEquals(R.id.splashFragment2, at(activity))
        waitUntil { at(activity) == R.id.homeFragment }
    }

    @Test
    fun premiumSkipsTheSplashAd() {
        // The helper is initialised before writing so the purchase flag is set when the activity
        // starts.
        PrefsHelper.init(RuntimeEnvironment.getApplication())
        PrefsHelper.putBoolean("iap", true)
        val activity = start()
        waitUntil { at(activity) == R.id.homeFragment }
        // With the purchase flag set, the splash never asks for an ad.
        assertFalse(Flags.splashAdsRequested)
    }

    @Test
    fun homeBannerIsAskedAndHidesWhenNoAdLoads() {
        val activity = start()
        waitUntil { at(activity) == R.id.homeFragment }
        // The home space is asked through AdsController, the stand-in answers no fill, and the loading view
        // hides, the container with it.
        waitUntil { ShadowLog.getLogsForTag("AdsController").any { it.msg == "Home: no ad (AdError(3, No fill., com.google.android.gms.ads))" } }
        // The loading view hides first, and its container round_ads must be hidden with it.
        waitUntil { activity.findViewById<View>(R.id.ads_load).visibility == View.GONE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.round_ads).visibility)
    }

    @Test
    fun toursWalkTheirStepsInOrderOnlyOnce() {
        val activity = start()
        homeTour.forEach { step ->
            waitUntil { tip(activity) == step }
            tapScreen(activity)
        }
        // The last step opens the select list, which shows its own one-step tour.
        waitUntil { at(activity) == R.id.selectListFragment && tip(activity) == listTour }
        tapScreen(activity)
        // After the single list step no tip remains.
        waitUntil { tip(activity) == null }
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { at(activity) == R.id.homeFragment }
        // tipWithin keeps polling for a while, so null means no tour came back, not a tip still
        // loading.
        assertNull(tipWithin(activity))
        // A second activity reads the same stored flags, so neither tour shows again.
        val again = start()
        waitUntil { at(again) == R.id.homeFragment }
        assertNull(tipWithin(again))
        again.findViewById<View>(R.id.btn_buy).performClick()
        waitUntil { at(again) == R.id.selectListFragment }
        assertNull(tipWithin(again))
    }

    @Test
    fun leavingTheListForRemoveAdsBeforeItsTourStartsKeepsTheAppRunning() {
        val activity = start()
        // Setting home's tour key to false skips the home tour while the list's tour is still
        // unseen, so the test leaves the list before that tour starts.
        SharedPrefs.put(MainFragment.getLastShowKey(), false)
        waitUntil { at(activity) == R.id.homeFragment }
        activity.findViewById<View>(R.id.btn_buy).performClick()
        waitUntil { at(activity) == R.id.selectListFragment }
        activity.findViewById<View>(R.id.btn_remove_ads2).performClick()
        // One second lets any delayed tour start run; the remove-ads screen must still be current
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(R.id.removeAdsFragment, at(activity))
    }

    private fun start() = Robolectric.buildActivity(MainActivity2::class.java).setup().get()

    private fun at(activity: MainActivity2) =
        Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id

    private fun tip(activity: MainActivity2) =
        texts(activity.window.decorView).firstOrNull { it in homeTour || it == listTour }

    /** The tour tip shown in the next two seconds, if any. */
    private fun tipWithin(activity: MainActivity2): String? {
        var polls = 0
        // Twenty polls bound the wait; tip is then read once more, so a tip that appears on the
        // last poll is still returned.
        waitUntil { tip(activity) != null || ++polls > 20 }
        return tip(activity)
    }

    private fun tapScreen(activity: MainActivity2) {
        val decor = activity.window.decorView
        // Down and up share one timestamp at the decor view's centre, making a single tap that
        // advances the tour.
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            decor.dispatchTouchEvent(MotionEvent.obtain(time, time, action, decor.width / 2f, decor.height / 2f, 0))
        }
    }
}
