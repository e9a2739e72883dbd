/*
 * Checks the settings screen of MainActivity2: decimal places, theme, the reminder switch, the
 * rate, policy, store and tour rows, and back handling. Each test calls openSettings, which builds
 * the activity through an ActivityController kept in a field, waits for home and opens settings
 * from its icon. The activity is read back through the controller on every use, because the theme
 * test recreates it and a held reference would point at the old instance. Panels open when their
 * rows are clicked, and choices are made by clicking a RecyclerView position once its holder
 * exists.
 */
package currency.currencyconverter.currencyexchangeapp

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.prefs.SharedPrefs
import com.teldavex.activity.MainActivity2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {

    private lateinit var controller: ActivityController<MainActivity2>
    /**
     * A getter, so each access returns the controller's current activity even after a recreate.
     */
    private val activity get() = controller.get()

    private fun destination() =
        Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    /** From the app's start to home, then the settings icon. */
    private fun openSettings() {
        controller = Robolectric.buildActivity(MainActivity2::class.java).setup()
        // Home must be current and its settings icon inflated before the click.
        waitUntil { destination() == R.id.homeFragment && activity.findViewById<View>(R.id.iv_setting) != null }
        click(R.id.iv_setting)
        waitUntil { destination() == R.id.settingFragment }
    }

    private fun pick(list: Int, position: Int) {
        val rv = activity.findViewById<RecyclerView>(list)
        // Waits for the holder because the panel's list may not be laid out right after the panel
        // opens.
        waitUntil { rv.findViewHolderForAdapterPosition(position) != null }
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun decimalPlacesReachHomeRows() {
        openSettings()
        click(R.id.cl_number_panel)
        pick(R.id.rvDecimals, 0) // ".0"
        assertEquals("0", activity.findViewById<TextView>(R.id.tv_decimal_places).text.toString())
        // Back from settings returns home, which rebuilds its rows with the new decimal setting.
        click(R.id.back_button)
        waitUntil { destination() == R.id.homeFragment }
        // EUR at the rates server's 0.92, now with one decimal.
        waitUntil { texts(activity.findViewById(R.id.rv_currency)).map { it.trim() }.contains("0,9") }
    }

    @Test
    fun themeIsStoredAndAppliedOnRecreate() {
        openSettings()
        val before = activity
        click(R.id.cl_theme_panel)
        pick(R.id.rvThemes, 0) // "Black"
        // Choosing a theme recreates the activity, seen as the controller returning a new
        // instance.
        waitUntil { activity !== before }
        assertEquals("Dark", SharedPrefs.get("THEME", ""))
        // The stored Dark value and the recreated activity's themeMode must agree, and the latest
        // dialog must carry the theme-change title.
        assertEquals(1, activity.themeMode)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.dialog_change_theme), dialog.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun notificationsScheduleAndCancelTheReminder() {
        openSettings()
        val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java))
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        val switch = activity.findViewById<SwitchCompat>(R.id.switch_button)
        // The reminder is on by default, so the first click turns it off, stores false and leaves
        // no alarm.
        assertTrue(switch.isChecked) // on by default
        switch.performClick()
        assertEquals(false, SharedPrefs.get("notification", true))
        assertNull(alarms.nextScheduledAlarm)
        switch.performClick()
        assertEquals("On", activity.findViewById<TextView>(R.id.tv_on_off).text.toString())
        assertEquals(true, SharedPrefs.get("notification", false)) // Off then On in one visit is kept
        // Switching back on schedules an alarm; sending its PendingIntent by hand posts the
        // reminder notification.
        val alarm = alarms.nextScheduledAlarm!!
        alarm.operation!!.send()
        waitUntil { notifications.allNotifications.size == 1 }
        // Turning off again cancels the alarm and removes the posted notification.
        switch.performClick()
        assertNull(alarms.nextScheduledAlarm)
        assertEquals(0, notifications.allNotifications.size)
    }

    @Test
    fun rowsOpenRateDialogPolicyStoreAndTour() {
        openSettings()
        // The rows are clicked in turn on one visit; the rate dialog is dismissed so later clicks
        // reach the screen.
        click(R.id.tv_rate_now)
        val rate = ShadowDialog.getLatestDialog()
        assertTrue(rate.isShowing && rate.findViewById<View>(R.id.ratingbar) != null)
        rate.dismiss()
        click(R.id.tv_privacy_policy)
        // Each nextStartedActivity call takes the next intent in order: first the policy page,
        // then the store page.
        val policy = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, policy.action)
        assertEquals("https://privacy-policy.example/", policy.dataString)
        click(R.id.tv_check_new_version)
        assertEquals("market://details?id=" + activity.packageName, shadowOf(activity).nextStartedActivity.dataString)
        // The tour row stores LAST_SHOW_LIST as true and returns home.
        click(R.id.tv_make_list)
        waitUntil { destination() == R.id.homeFragment }
        assertEquals(true, SharedPrefs.get("LAST_SHOW_LIST", false))
    }

    @Test
    fun backClosesAnOpenPanelFirst() {
        openSettings()
        click(R.id.cl_theme_panel)
        // The first back only hides the open theme panel; the second leaves settings.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cl_main_theme).visibility)
        assertEquals(R.id.settingFragment, destination())
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { destination() == R.id.homeFragment }
    }
}
