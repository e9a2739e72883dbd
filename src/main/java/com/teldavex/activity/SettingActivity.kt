/*
 * Shows a settings screen where the user picks a decimal count and a theme, toggles notifications,
 * and opens links to the policy, store and main screen. onCreate binds stored values to the labels
 * and switch, attaches listeners, then builds both picker lists. Each picker lives in a bottom
 * panel that is shown and hidden with the same slide and fade pair. A pick writes its value to
 * SharedPrefs and updates the label. A theme pick also rebuilds the activity, and a decimal pick
 * makes back and the toolbar arrow open MainActivity with the new count.
 */
package com.teldavex.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.NumberAdapter
import app.util.AppUtils
import app.util.PrefsHelper
import app.prefs.SharedPrefs
import com.teldavex.notification.NotificationScheduler
import currency.currencyconverter.currencyexchangeapp.R
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

class SettingActivity : BaseCurrencyActivity() {
    // The views of activity_setting, looked up by id.
    private val toolbar: Toolbar get() = findViewById(R.id.toolbar)
    /**
     * Each access repeats the lookup, so these getters are only usable after setContentView in
     * onCreate.
     */
    private val switch_button: SwitchCompat get() = findViewById(R.id.switch_button)
    private val tv_on_off: TextView get() = findViewById(R.id.tv_on_off)
    private val tv_decimal_places: TextView get() = findViewById(R.id.tv_decimal_places)
    private val tv_theme: TextView get() = findViewById(R.id.tv_theme)
    private val tv_version_code: TextView get() = findViewById(R.id.tv_version_code)
    private val tv_privacy_policy: TextView get() = findViewById(R.id.tv_privacy_policy)
    private val tv_check_new_version: TextView get() = findViewById(R.id.tv_check_new_version)
    private val tv_make_list: TextView get() = findViewById(R.id.tv_make_list)
    private val tv_rate_now: TextView get() = findViewById(R.id.tv_rate_now)
    private val rvDecimals: RecyclerView get() = findViewById(R.id.rvDecimals)
    private val rvThemes: RecyclerView get() = findViewById(R.id.rvThemes)
    private val cl_number_panel: View get() = findViewById(R.id.cl_number_panel)
    private val cl_theme_panel: View get() = findViewById(R.id.cl_theme_panel)
    private val cl_main_number: View get() = findViewById(R.id.cl_main_number)
    private val cl_main_theme: View get() = findViewById(R.id.cl_main_theme)
    private val cl_number: View get() = findViewById(R.id.cl_number)
    private val cl_theme: View get() = findViewById(R.id.cl_theme)
    private val btn_number_cancel: View get() = findViewById(R.id.btn_number_cancel)
    private val btn_theme_cancel: View get() = findViewById(R.id.btn_theme_cancel)

    /**
     * Both lists share one adapter class; they are assigned in initNumberList and initThemeList,
     * and any use before those calls throws.
     */
    private lateinit var numberAdapter: NumberAdapter
    private lateinit var themeAdapter: NumberAdapter
    /**
     * Set once a decimal count is picked; onBackPressed then opens MainActivity instead of simply
     * closing.
     */
    private var numberSelected = false
    /**
     * Mirrors the stored "notification" flag so the switch listener can tell a real change from a
     * repeat.
     */
    private var notificationOn = false

    /**
     * Six labels; the picked position is itself used as the stored decimal count.
     */
    private var decimalPlaces = arrayListOf(".0", ".00", ".000", ".0000", ".00000", ".000000")
    /**
     * Order matters: initLabels indexes this list with themeMode - 1, so 1 gives Black and 2 gives
     * White.
     */
    private var themeLabels = arrayListOf("Black", "White")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the init calls, because every view getter above looks its view up in
        // this layout.
        setContentView(R.layout.activity_setting)

        initToolbar()
        initLabels()
        // Runs before setListeners, so setting the switch's initial state here fires no schedule
        // or cancel call.
        initNotificationSwitch()
        setListeners()
        initNumberList()
        initThemeList()
        analytics?.logEvent("Setting_Show", Bundle())
    }

    private fun initNotificationSwitch() {
        // The as-cast throws if the stored value is not a Boolean.
        notificationOn = SharedPrefs.get("notification", false) as Boolean
        notification = NotificationScheduler(application)
        switch_button.setChecked(notificationOn)
        if (notificationOn) {
            tv_on_off.text = getString(R.string.on)
        } else {
            tv_on_off.text = getString(R.string.off)
        }
    }

    private fun initNumberList() {
        // The adapter receives the labels, the current count and the listener that handles a pick.
        numberAdapter = NumberAdapter(decimalPlaces, decimalCount, numberListener)
        rvDecimals.layoutManager = LinearLayoutManager(applicationContext)
        rvDecimals.adapter = numberAdapter
    }

    private fun initThemeList() {
        themeAdapter = NumberAdapter(themeLabels, themeMode, themeListener)
        rvThemes.layoutManager = LinearLayoutManager(applicationContext)
        rvThemes.adapter = themeAdapter
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getTintedArrowIcon())
    }

    @SuppressLint("SetTextI18n")
    private fun initLabels() {
        // For example, a decimalCount of 3 shows "000".
        tv_decimal_places.setText(buildDecimalPlaces(decimalCount))
        tv_theme.setText(themeLabels[themeMode - 1])
        tv_version_code.text = "Version 2.0.3"
    }

    /**
     * Returns count zeros; a count of 0 or less gives an empty string because the range is then
     * empty.
     */
    private fun buildDecimalPlaces(count: Int): String {
        var decimals = ""
        for (i in 0 until count) {
            decimals += "0"
        }
        return decimals
    }

    private fun setListeners() {
        tv_privacy_policy.setOnClickListener { startActivity(Intent(this, PolicyActivity::class.java)) }
        cl_number_panel.setOnClickListener {
            analytics?.logEvent("Setting_Number_Show", Bundle())
            showNumberPanel()
        }
        btn_number_cancel.setOnClickListener {
            analytics?.logEvent("Setting_Number_Cancel_Clicked", Bundle())
            hideNumberPanel()
        }
        btn_theme_cancel.setOnClickListener {
            analytics?.logEvent("Setting_Theme_Cancel_Clicked", Bundle())
            hideThemePanel()
        }
        cl_theme_panel.setOnClickListener {
            analytics?.logEvent("Setting_Theme_Show", Bundle())
            showThemePanel()
        }
        cl_main_theme.setOnClickListener { hideThemePanel() }
        cl_main_number.setOnClickListener {
            analytics?.logEvent("Setting_Number_Clicked", Bundle())
            hideNumberPanel()
        }
        tv_check_new_version.setOnClickListener {
            analytics?.logEvent("Setting_CheckUpdate_Clicked", Bundle())
            AppUtils.openPlayStore(this, packageName)
        }
        // The flag is stored only on a real change, but scheduling or cancelling runs on every
        // callback.
        switch_button.setOnCheckedChangeListener { _, isChecked ->
            // only persist when the state really differs from the stored one
            if (isChecked != notificationOn) {
                SharedPrefs.put("notification", isChecked)
                notificationOn = isChecked
            }
            if (isChecked) {
                analytics?.logEvent("Setting_NotiOn_Clicked", Bundle())
                notification.scheduleNotification()
                tv_on_off.text = getString(R.string.on)
            } else {
                analytics?.logEvent("Setting_NotiOf_Clicked", Bundle())
                notification.cancelNotification()
                tv_on_off.text = getString(R.string.off)
            }
        }
        // The toolbar arrow does not finish this screen; it opens MainActivity carrying the
        // current decimal count.
        toolbar.setNavigationOnClickListener { openNumberSelection() }

        // Resets three stored flags, then restarts the main screen.
        tv_make_list.setOnClickListener {
            PrefsHelper.putBoolean("first_list", true)
            PrefsHelper.putBoolean("first", true)
            SharedPrefs.put("SHOW_SPLAT", false)
            openHomeScreen()
        }
        tv_rate_now.setOnClickListener {
            analytics?.logEvent("Setting_RateUs_Clicked", Bundle())
            showRateDialog()
        }
    }

    private fun openNumberSelection() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("NUMBER", decimalCount)
        startActivity(intent)
    }

    private fun openHomeScreen() {
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK empties the task, so MainActivity starts as its only activity
        // and this screen is removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    /**
     * The panel is made visible first so both animations play: the inner sheet slides in while the
     * backdrop fades in.
     */
    private fun showNumberPanel() {
        cl_main_number.setVisibility(View.VISIBLE)
        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_in_from_bottom)
        cl_number.setAnimation(animation)
        val animation1 = AnimationUtils.loadAnimation(applicationContext, R.anim.transiton_in)
        cl_main_number.setAnimation(animation1)
    }

    /**
     * Out animations are assigned to the sheet and backdrop, then the backdrop is set to GONE at
     * once.
     */
    private fun hideNumberPanel() {
        val animation2 = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_out_from_bottom)
        cl_number.setAnimation(animation2)
        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.transition_out)
        cl_main_number.setAnimation(animation)

        cl_main_number.setVisibility(View.GONE)
    }

    /**
     * Same pattern as the number panel, applied to the theme views.
     */
    private fun showThemePanel() {
        cl_main_theme.setVisibility(View.VISIBLE)
        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_in_from_bottom)
        cl_theme.setAnimation(animation)
        val animation1 = AnimationUtils.loadAnimation(applicationContext, R.anim.transiton_in)
        cl_main_theme.setAnimation(animation1)
    }

    private fun hideThemePanel() {
        val animation2 = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_out_from_bottom)
        cl_theme.setAnimation(animation2)
        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.transition_out)
        cl_main_theme.setAnimation(animation)

        cl_main_theme.setVisibility(View.GONE)
    }


    /**
     * The position is used directly as the count. For example, position 2 shows "00", logs
     * "Setting_Number_00_Clicked", saves 2 under "NUMBER" and closes the panel without animation.
     */
    private val numberListener: NumberAdapter.OnNumberSelectedListener = object : NumberAdapter.OnNumberSelectedListener {
        override fun onNumberSelected(position: Int, string: String) {
            tv_decimal_places.setText(buildDecimalPlaces(position))
            analytics?.logEvent("Setting_Number_" + buildDecimalPlaces(position) + "_Clicked", Bundle())
            decimalCount = position
            SharedPrefs.put("NUMBER", position)
            numberSelected = true
            cl_main_number.setVisibility(View.GONE)
        }
    }

    /**
     * Shows the picked label, stores the theme, hides the panel, then rebuilds the screen through
     * showThemeDialog.
     */
    private var themeListener: NumberAdapter.OnNumberSelectedListener = object : NumberAdapter.OnNumberSelectedListener {
        override fun onNumberSelected(position: Int, string: String) {
            tv_theme.setText(string)
            saveTheme(position)
            cl_main_theme.setVisibility(View.GONE)
            saveTheme(position)
            showThemeDialog()
        }
    }

    /**
     * Position 1 stores "Dark"; every other position stores the second value under "THEME" and
     * logs the White event.
     */
    private fun saveTheme(position: Int) {
        var theme: String
        if (position == 1) {
            analytics?.logEvent("Setting_Theme_Black_Clicked", Bundle())
            theme = "Dark"
        } else {
            analytics?.logEvent("Setting_Theme_White_Clicked", Bundle())
            theme = "Norma"
        }
        SharedPrefs.put("THEME", theme)
    }

    @SuppressLint("InflateParams")
    private fun showThemeDialog() {

        analytics?.logEvent("Dialog_ChangeThemes_SHOW", Bundle())

        val builder = AlertDialog.Builder(this)
        // Reuses the rate-dialog layout, then swaps in the theme image and title.
        val mView = layoutInflater.inflate(R.layout.dialog_update_rate, null)
        builder.setView(mView)
        // The dialog cannot be dismissed by back or by touching outside it.
        builder.setCancelable(false)
        val alertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        val dialogImage = mView.findViewById<ImageView>(R.id.img_content)
        dialogImage.setImageResource(R.drawable.update_theme)
        val dialogTitle = mView.findViewById<TextView>(R.id.tv_title)
        dialogTitle.text = resources.getString(R.string.dialog_change_theme)
        val window = alertDialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        alertDialog.show()
        // Clears the same "SHOW_SPLAT" flag that the make-list action clears.
        SharedPrefs.put("SHOW_SPLAT", false)
        // As in SettingFragment, the dialog goes and the screen is rebuilt in the saved theme.
        alertDialog.dismiss()
        // Rebuilding reruns onCreate, which reads the stored values again and redraws every label
        // and list.
        recreate()
    }

    // An open panel is closed first; after a decimal change the main screen is reopened.
    override fun onBackPressed() {
        // Checks run in order: number panel, theme panel, then the pending decimal change; plain
        // back happens only when none applies.
        if (cl_main_number.visibility == View.VISIBLE) {
            hideNumberPanel()
        } else if (cl_main_theme.visibility == View.VISIBLE) {
            hideThemePanel()
        } else if (numberSelected) {
            openNumberSelection()
        } else {
            super.onBackPressed()
        }
    }

}
