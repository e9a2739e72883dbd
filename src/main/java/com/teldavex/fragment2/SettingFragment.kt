/*
 * Runs the settings screen: it loads the stored decimal count, theme and notification choice,
 * shows them in the header, the switch and two pick lists, and writes each new choice back to
 * SharedPrefs. onCreate reads the prefs before onViewCreated builds the views, and onViewCreated
 * gets navController before any click handler or the back handler can use it. Both pick lists
 * slide in and out as panels through AnimationHelper. A back press closes an open panel before it
 * leaves the screen. Picking a theme saves it, sets the theme-change flags and recreates the host
 * activity, so the screen is built again from the new prefs.
 */
package com.teldavex.fragment2

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.teldavex.activity.MainActivity2
import com.teldavex.customview.RateAppDialog
import com.teldavex.notification.NotificationScheduler
import com.teldavex.utils.AnimationHelper
import com.teldavex.utils.BackPressHandler
import com.google.firebase.analytics.FirebaseAnalytics
import com.ralretia.ads.AdsController
import app.config.Flags
import app.config.ResourceIds
import app.adapter.NumberAdapter
import app.calculator.counter
import app.calculator.screenName
import app.calculator.setPressScaleListener
import app.util.AppUtils
import app.util.PrefsHelper
import app.prefs.SharedPrefs
import currency.currencyconverter.currencyexchangeapp.R

class SettingFragment : AdsBaseFragment() {

    /**
     * Mirrors the stored "notification" pref. setupNotification loads it, and onNotificationToggle
     * updates it together with the pref.
     */
    private var notificationOn = false
    /**
     * Created in onCreate and created again in setupNotification, so each view build has its own
     * scheduler.
     */
    private lateinit var myNotification: NotificationScheduler

    private lateinit var numberAdapter: NumberAdapter
    private lateinit var themeAdapter: NumberAdapter
    /**
     * The header shows repeatZeros(numberIndex), so the default 2 shows "00", the same count of
     * zeros as the entry ".00".
     */
    private val numberOptions = arrayListOf(".0", ".00", ".000", ".0000", ".00000", ".000000")
    private val themeOptions= arrayListOf("Black", "White")
    /**
     * Replaced in onCreate by the stored "NUMBER" value, which is cast to Number and narrowed with
     * toInt.
     */
    private var numberIndex = 2
    /**
     * Counts from 1: 1 is Black, stored as "Dark", and 2 is White, stored as "Norma". setupHeader
     * reads themeOptions[themeIndex - 1].
     */
    private var themeIndex = 1
    private var numberChanged = false
    private lateinit var navController: NavController
    /**
     * Stays null if context is null in onCreate. onRateUsClick uses a safe call, so a tap then
     * does nothing.
     */
    private var ratingDialog: RateAppDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onResume() {
        super.onResume()
        // showThemeDialog sets this flag just before it recreates the activity, and here it is
        // cleared again once the fragment resumes.
        Flags.changingTheme = false
        if (PrefsHelper.getBoolean("iap", false)) {
            AdsController.getInstance().setPremium(true)
        }
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must come first, because the back handler and several click handlers read
        // navController.
        setupNavigation(view)
        // Depends on numberIndex and themeIndex, which onCreate has already loaded.
        setupHeader()
        // Runs before setupClicks, so the setChecked call here happens before the change listener
        // is attached and does not count as a toggle.
        setupNotification()
        setupClicks()
        setupNumberList()
        setupThemeList()
        analytics?.logEvent("Setting_Show", Bundle())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // analytics is set here, and every logEvent call goes through a safe call on it.
        analytics = FirebaseAnalytics.getInstance(requireActivity())
        myNotification = NotificationScheduler(requireContext())
        numberIndex = (SharedPrefs.get("NUMBER", 2) as Number).toInt()
        loadThemeIndex()
        // RateAppDialog is built once per fragment instance and reused on each "rate us" tap.
        ratingDialog=context?.let { RateAppDialog(it,resources) }
    }

    private fun setupNotification() {
        notificationOn = SharedPrefs.get("notification", false)
        myNotification = NotificationScheduler(requireContext())
        requireView().findViewById<SwitchCompat>(ResourceIds.switchNotification)
            .setChecked(notificationOn)
        if (notificationOn) {
            requireView().findViewById<TextView>(ResourceIds.textNotificationState).text = getString(R.string.on)
        } else {
            requireView().findViewById<TextView>(ResourceIds.textNotificationState).text = getString(R.string.off)
        }
    }

    private fun setupNavigation(view: View) {
        navController = Navigation.findNavController(view)

        // The callback returns true when handleBackPressed hid a panel and false when nothing was
        // open.
        BackPressHandler(
            activity,
            viewLifecycleOwner,
            navController,
            BackPressHandler.OnBackCallback { handleBackPressed() }
        )
    }

    // Closes an open picker panel instead of leaving the screen.
    private fun handleBackPressed(): Boolean {
        // The number panel is checked first, so if both panels were visible, one press hides only
        // the number panel.
        if (requireView().findViewById<ConstraintLayout>(ResourceIds.layoutNumberPicker).visibility == View.VISIBLE) {
            AnimationHelper.hide(requireView().findViewById(ResourceIds.constraintAnimatorNumber),
                requireView().findViewById(ResourceIds.layoutNumberPicker))
            return true
        }

        if (requireView().findViewById<ConstraintLayout>(ResourceIds.layoutThemePicker).visibility == View.VISIBLE) {
            AnimationHelper.hide(requireView().findViewById(ResourceIds.constraintAnimatorTheme),
                requireView().findViewById(ResourceIds.layoutThemePicker))
            return true
        }

        return false
    }

    private fun setupNumberList() {
        // Both lists use NumberAdapter. They differ only in their options, their selected index
        // and their listener.
        numberAdapter = NumberAdapter(numberOptions, numberIndex, numberListener)
        requireView().findViewById<RecyclerView>(ResourceIds.recyclerNumber).apply {
            layoutManager = LinearLayoutManager(this@SettingFragment.context)
            adapter = numberAdapter
        }
    }

    private fun setupThemeList() {
        themeAdapter = NumberAdapter(themeOptions, themeIndex, themeListener)
        requireView().findViewById<RecyclerView>(ResourceIds.recyclerTheme).apply {
            layoutManager = LinearLayoutManager(this@SettingFragment.context)
            adapter = themeAdapter
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupHeader() {
        // For example, numberIndex 3 shows "000", and themeIndex 2 shows themeOptions[1], "White".
        // loadThemeIndex only ever yields 1 or 2, so the index stays in range.
        requireView().findViewById<TextView>(ResourceIds.textNumberValue).text = repeatZeros(numberIndex)
        requireView().findViewById<TextView>(ResourceIds.textThemeValue).text = themeOptions[themeIndex - 1]
        requireView().findViewById<TextView>(ResourceIds.textVersion).text = "Version 2.0.3"

        // A one-shot observer: on the first ON_RESUME it removes itself, then shows the purchase
        // dialog only if Flags.showIapOnResume was set, clearing the flag first. The cast fails if
        // the host is not MainActivity2.
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner,
                                        event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    lifecycle.removeObserver(this)
                    if (Flags.showIapOnResume) {
                        Flags.showIapOnResume = false
                        (activity as MainActivity2).showIapDialog()
                    }
                }
            }
        })

    }

    private fun setupClicks() {


        // The premium row is hidden for buyers. The safe call leaves layouts without this row
        // alone.
        if (MainActivity2.isPurchased()) {
            requireView().findViewById<RelativeLayout>(ResourceIds.layoutPremium)?.visibility = View.GONE
        }
        requireView().findViewById<ImageView>(ResourceIds.imageBack).setOnClickListener { onBackClick(it) }
        requireView().findViewById<TextView?>(ResourceIds.textUpgradeBanner)?.let { bannerView ->
            bannerView.setPressScaleListener(500L) {
                val currentDestination = navController.currentDestination
                // The banner acts only while the settings screen is the current destination, so a
                // tap that arrives after navigating away does nothing. It sets the global counter
                // and screenName before opening the purchase dialog.
                if (currentDestination != null && currentDestination.id == R.id.settingFragment) {
                    counter = 2
                    screenName = "Setting_Banner"
                    (activity as MainActivity2).logEvent("IAP_SetingBanner_Tap")
                    (activity as MainActivity2).showIapDialog()
                }
            }
        }
        requireView().findViewById<TextView>(ResourceIds.textPrivacyPolicy).setOnClickListener { onPrivacyPolicyClick(it) }
        requireView().findViewById<ConstraintLayout>(ResourceIds.layoutNumber).setOnClickListener { onShowNumberClick(it) }
        requireView().findViewById<Button>(ResourceIds.buttonCancelNumber).setOnClickListener { onCancelNumberClick(it) }
        requireView().findViewById<Button>(ResourceIds.buttonCancelTheme).setOnClickListener { onCancelThemeClick(it) }
        requireView().findViewById<ConstraintLayout>(ResourceIds.layoutTheme).setOnClickListener { onShowThemeClick(it) }
        // A tap on the theme panel's own background closes it, just like its cancel button.
        requireView().findViewById<ConstraintLayout>(ResourceIds.layoutThemePicker).setOnClickListener { onHideThemeClick(it) }
        // A tap on the number panel's background closes it too, though it is logged as
        // Setting_Number_Clicked.
        requireView().findViewById<ConstraintLayout>(ResourceIds.layoutNumberPicker).setOnClickListener { onNumberClick(it) }
        requireView().findViewById<TextView>(ResourceIds.textCheckUpdate).setOnClickListener { onCheckUpdateClick(it) }
        // From here on, a user toggle calls onNotificationToggle with the new checked state.
        requireView().findViewById<SwitchCompat>(ResourceIds.switchNotification).setOnCheckedChangeListener { buttonView, isChecked ->
            onNotificationToggle(buttonView, isChecked)
        }
        requireView().findViewById<TextView>(ResourceIds.textSelectList).setOnClickListener { onSelectListClick(it) }
        requireView().findViewById<TextView>(ResourceIds.textRateUs).setOnClickListener { onRateUsClick(it) }
    }

    private fun onCheckUpdateClick(view: View) {
        analytics?.logEvent("Setting_CheckUpdate_Clicked", Bundle())
        AppUtils.openPlayStore(context, activity?.packageName)
    }

    private fun onNotificationToggle(buttonView: CompoundButton, isChecked: Boolean) {
        // The pref is written only when the new state differs from the stored one, which
        // notificationOn follows.
        if (isChecked != notificationOn) {
            SharedPrefs.put("notification", isChecked)
            notificationOn = isChecked
        }
        // The notification is scheduled or cancelled on every call, even when the stored pref was
        // already equal to isChecked.
        if (isChecked) {
            analytics?.logEvent("Setting_NotiOn_Clicked", Bundle())
            myNotification.scheduleNotification()
            requireView().findViewById<TextView>(ResourceIds.textNotificationState).text = getString(R.string.on)
        } else {
            analytics?.logEvent("Setting_NotiOf_Clicked", Bundle())
            myNotification.cancelNotification()
            requireView().findViewById<TextView>(ResourceIds.textNotificationState).text = getString(R.string.off)
        }
    }

    private fun onSelectListClick(view: View) {
        // Sets the list-related flags and clears "SHOW_SPLAT" before leaving, so other screens
        // read the new values when they next check them.
        SharedPrefs.put(SelectListFragment.Companion.LAST_SHOW_LIST, true)
        SharedPrefs.put(MainFragment.Companion.getLastShowKey(), true)
        SharedPrefs.put("SHOW_SPLAT", false)
        popBackIfSettings()
    }

    private fun onRateUsClick(view: View) {
        analytics?.logEvent("Setting_RateUs_Clicked", Bundle())
        ratingDialog?.showRateDialog()
    }

    private fun onBackClick(view: View) {
        popBackIfSettings()
    }

    private fun onPrivacyPolicyClick(view: View) {
        // If no installed app handles ACTION_VIEW for the link, startActivity throws
        // ActivityNotFoundException, and a toast is shown instead of a crash.
        try {
            val privacyIntent = Intent(Intent.ACTION_VIEW,
                Uri.parse("https://privacy-policy.example/"))
            startActivity(privacyIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(requireContext(), "No application can handle this request."
                    + " Please install a webbrowser", Toast.LENGTH_LONG).show()
            e.printStackTrace()
        }
    }

    private fun onShowNumberClick(view: View) {
        analytics?.logEvent("Setting_Number_Show", Bundle())
        AnimationHelper.show(requireView().findViewById(ResourceIds.constraintAnimatorNumber),
            requireView().findViewById(ResourceIds.layoutNumberPicker))
    }

    private fun onCancelNumberClick(view: View) {
        analytics?.logEvent("Setting_Number_Cancel_Clicked", Bundle())
        AnimationHelper.hide(requireView().findViewById(ResourceIds.constraintAnimatorNumber),
            requireView().findViewById(ResourceIds.layoutNumberPicker))
    }

    private fun onCancelThemeClick(view: View) {
        analytics?.logEvent("Setting_Theme_Cancel_Clicked", Bundle())
        AnimationHelper.hide(requireView().findViewById(ResourceIds.constraintAnimatorTheme),
            requireView().findViewById(ResourceIds.layoutThemePicker))
    }

    private fun onShowThemeClick(view: View) {
        AnimationHelper.show(requireView().findViewById(ResourceIds.constraintAnimatorTheme),
            requireView().findViewById(ResourceIds.layoutThemePicker))
        analytics?.logEvent("Setting_Theme_Show", Bundle())
    }

    private fun onHideThemeClick(view: View) {
        AnimationHelper.hide(requireView().findViewById(ResourceIds.constraintAnimatorTheme),
            requireView().findViewById(ResourceIds.layoutThemePicker))
    }

    private fun onNumberClick(view: View) {
        analytics?.logEvent("Setting_Number_Clicked", Bundle())
        AnimationHelper.hide(requireView().findViewById(ResourceIds.constraintAnimatorNumber),
            requireView().findViewById(ResourceIds.layoutNumberPicker))
    }

    /**
     * Builds a run of zeros: 3 gives "000", and 0 or any negative count gives an empty string.
     */
    private fun repeatZeros(quantity: Int): String {
        var result = ""
        var i = 0
        while (i < quantity) {
            result += "0"
            i++
        }
        return result
    }

    private fun loadThemeIndex() {
        val theme = SharedPrefs.get("THEME", "Norma")
        // Any stored value other than "Norma", including "Dark", maps to 1 (Black).
        themeIndex = if (theme == "Norma") 2 else 1
    }

    private fun saveTheme(index: Int) {
        // The reverse of loadThemeIndex: 1 stores "Dark", and any other index stores "Norma".
        val theme = if (index == 1) {
            analytics?.logEvent("Setting_Theme_Black_Clicked", Bundle())
            "Dark"
        } else {
            analytics?.logEvent("Setting_Theme_White_Clicked", Bundle())
            "Norma"
        }
        SharedPrefs.put("THEME", theme)
    }

    @SuppressLint("InflateParams")
    private fun showThemeDialog() {
        analytics?.logEvent("Dialog_ChangeThemes_SHOW", Bundle())
        val builder = AlertDialog.Builder(requireContext())
        val dialogView = layoutInflater.inflate(R.layout.dialog_update_rate, null)
        builder.setView(dialogView)
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)

        val dialogImage = dialogView.findViewById<ImageView>(ResourceIds.imageDialog)
        val dialogMessage = dialogView.findViewById<TextView>(ResourceIds.textDialogMessage)
        dialogImage.setImageResource(R.drawable.update_theme)
        dialogMessage.text = resources.getString(R.string.dialog_change_theme)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog is shown and then dismissed in the same call, just before the recreate below.
        dialog.show()
        // Stays true across the recreate until onResume clears it.
        Flags.changingTheme = true
        dialog.dismiss()
        PrefsHelper.putBoolean("changetheme", true)
        PrefsHelper.putBoolean("showopenads", false)
        // Recreating the activity rebuilds this fragment, whose onCreate reads the newly stored
        // "THEME".
        activity?.recreate()
    }

    private fun popBackIfSettings() {
        val currentDestination = navController.currentDestination
        // Pops the stack only while settings is current, so a second quick tap cannot pop a screen
        // below it.
        if (currentDestination != null && currentDestination.id == R.id.settingFragment) {
            navController.popBackStack()
        }
    }

    /**
     * Created when the fragment is constructed, so it exists before setupNumberList passes it to
     * the adapter in onViewCreated. For example, position 4 shows "0000", logs
     * "Setting_Number_0000_Clicked" and stores 4 under "NUMBER". The panel is hidden at once
     * without the animation.
     */
    private val numberListener = object : NumberAdapter.OnNumberSelectedListener { override fun onNumberSelected(position: Int, value: String) {
                requireView().findViewById<TextView>(ResourceIds.textNumberValue).text =
                    repeatZeros(position)
                analytics?.logEvent("Setting_Number_" + repeatZeros(position) + "_Clicked", Bundle())
                SharedPrefs.put("NUMBER", position)
                numberChanged = true
                requireView().findViewById<ConstraintLayout>(ResourceIds.layoutNumberPicker).visibility = View.GONE
            }
        }

    private val themeListener = object : NumberAdapter.OnNumberSelectedListener {
        // value is the chosen option's text, and it goes straight into the header. The stored
        // theme then follows position through saveTheme.
        override fun onNumberSelected(position: Int, value: String) {
            requireView().findViewById<TextView>(ResourceIds.textThemeValue).text = value
            saveTheme(position)
            requireView().findViewById<ConstraintLayout>(ResourceIds.layoutThemePicker).visibility = View.GONE
            saveTheme(position)
            // Ends in recreating the activity, so the rest of this screen is rebuilt from prefs.
            showThemeDialog()
        }
    }

}
