/*
 * Drives the rate-app dialogs under Robolectric from three entry points: home after leaving a
 * chart, the settings screen inside MainActivity2, and the separate SettingActivity. Each test
 * builds an activity and reaches a rating dialog through helpers such as startHome, chartAndBack
 * or a row click. It then reads the latest showing dialog through ShadowDialog and checks the next
 * started intent through the activity's shadow. Low ratings must end in an ACTION_SENDTO mail with
 * the typed feedback, five stars must open the store address, and both paths set the RATE_APP
 * preference. Flags.isRateDialogShown is shared state that the home tests reset by hand to act as
 * a new process.
 */
package currency.currencyconverter.currencyexchangeapp

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import app.config.Flags
import app.prefs.SharedPrefs
import com.teldavex.activity.MainActivity2
import com.teldavex.activity.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RateAppTest : AppTest() {

    /**
     * The data string every store intent in these tests must carry after a five-star rating.
     */
    private val store = "market://details?id=currency.currencyconverter.currencyexchangeapp"

    /** Starts the navigation app and waits for home to list EUR with its rate. */
    private fun startHome(): MainActivity2 {
        val activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        // Polls until the home list shows EUR's rate as 0,92 (comma decimal), so rates have loaded
        // before any click; the elvis returns false while the list is not yet inflated.
        waitUntil { texts(activity.findViewById(R.id.rv_currency) ?: return@waitUntil false).any { it.trim() == "0,92" } }
        return activity
    }

    /** Opens the chart of the first row and goes back to the list with the chart's back button. */
    private fun chartAndBack(activity: Activity) {
        // The !! fails the test if row 0 has no view holder yet; back_button appearing is taken as
        // the chart being open, and its disappearance as being back on the list.
        activity.findViewById<RecyclerView>(R.id.rv_currency).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { activity.findViewById<View>(R.id.back_button) != null }
        activity.findViewById<View>(R.id.back_button).performClick()
        waitUntil { activity.findViewById<View>(R.id.back_button) == null }
    }

    /**
     * A dismissed dialog counts as none, so tests can assert with null that the dialog was not
     * offered.
     */
    private fun shown(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun click(dialog: Dialog, id: Int) {
        dialog.findViewById<View>(id).performClick()
    }

    private fun assertFeedbackMail(activity: Activity, text: String) {
        // Takes the next intent from the shadow's queue, so each call checks one intent and a
        // later call sees the following one.
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(SharedPrefs.get("RATE_APP", false))
    }

    /** Rates through a dialog of dialog_rate_app_main: stars on the bar, then Rate now (twice below five). */
    private fun rateOnBar(open: () -> Unit, stars: Float, text: String = "") {
        open()
        val dialog = shown()!!
        dialog.findViewById<RatingBar>(R.id.ratingbar).rating = stars
        click(dialog, R.id.btnRateNow)
        // Below five stars the first Rate now keeps the dialog open and asks for feedback; the
        // text goes into edResponse and a second Rate now sends it, while five stars finish on the
        // first click.
        if (stars < 5f) {
            dialog.findViewById<EditText>(R.id.edResponse).setText(text)
            click(dialog, R.id.btnRateNow)
        }
        // Either path must leave the dialog dismissed.
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun homeOffersTheRateDialogAfterTheChart() {
        val activity = startHome()
        chartAndBack(activity)
        val dialog = shown()!!
        // icon3 picks three stars, so submitting leads to the feedback mail rather than the store.
        click(dialog, R.id.icon3)
        dialog.findViewById<EditText>(R.id.edFeedback).setText("More pairs")
        click(dialog, R.id.btnRateSubmit)
        assertFeedbackMail(activity, "More pairs")
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun homeOffersTheDialogOnceAProcessUntilRated() {
        val activity = startHome()
        chartAndBack(activity)
        // Cancel closes without rating; within one process the shown flag stays set, so a second
        // trip to the chart offers nothing.
        click(shown()!!, R.id.btnRateCancel)
        chartAndBack(activity)
        assertNull(shown())
        // A later process offers it again; five stars open the store, and then it is never offered.
        Flags.isRateDialogShown = false
        chartAndBack(activity)
        val dialog = shown()!!
        // icon5 gives five stars, so submit opens the store; RATE_APP then becomes true and
        // resetting the process flag no longer brings the dialog back.
        click(dialog, R.id.icon5)
        click(dialog, R.id.btnRateSubmit)
        assertEquals(store, shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(SharedPrefs.get("RATE_APP", false))
        Flags.isRateDialogShown = false
        chartAndBack(activity)
        assertNull(shown())
    }

    @Test
    fun settingsRateUsRatesInTheNavigationApp() {
        val activity = startHome()
        activity.findViewById<View>(R.id.iv_setting).performClick()
        waitUntil { activity.findViewById<View>(R.id.tv_rate_now) != null }
        // The explicit Unit is needed because performClick returns Boolean, and a () -> Boolean
        // lambda cannot be passed where rateOnBar takes () -> Unit.
        val open = { activity.findViewById<View>(R.id.tv_rate_now).performClick(); Unit }
        // Three stars then five in one visit: the same row reopens the dialog, first ending in the
        // mail and then in the store.
        rateOnBar(open, 3f, "Dark theme please")
        assertFeedbackMail(activity, "Dark theme please")
        rateOnBar(open, 5f)
        assertEquals(store, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun settingActivityRateNowRatesInTheActivityApp() {
        // SettingActivity is built on its own, without home, and its rate row must work with the
        // same dialog steps.
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val open = { activity.findViewById<View>(R.id.tv_rate_now).performClick(); Unit }
        rateOnBar(open, 2f, "Too slow")
        assertFeedbackMail(activity, "Too slow")
        rateOnBar(open, 5f)
        assertEquals(store, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun rateNowWithoutAStarOnlyAsksForOne() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tv_rate_now).performClick()
        val dialog = shown()!!
        // With the bar left at zero, Rate now only shows a toast and keeps the dialog open, and no
        // intent is started.
        click(dialog, R.id.btnRateNow)
        assertEquals("Please rate", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
