/*
 * Base activity that the app's screens extend. In onCreate it initialises the shared preference
 * stores, writes a default notification flag when none is stored, loads the saved theme and
 * decimal count, and applies the theme. It then creates the NotificationScheduler that onStart and
 * onStop drive. onStart also compares the stored theme with the one loaded at creation and
 * recreates the activity when they differ. Subclasses can open a rating dialog that routes five
 * stars to the store and lower ratings to a feedback email.
 */
package com.teldavex.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.analytics.FirebaseAnalytics

import currency.currencyconverter.currencyexchangeapp.R

import app.util.AppUtils
import app.util.PrefsHelper
import com.teldavex.notification.NotificationScheduler
import app.prefs.SharedPrefs
import androidx.core.content.ContextCompat

/** Activity gốc: áp dụng theme đã lưu, quản lý thông báo và dialog đánh giá app */
open class BaseCurrencyActivity : AppCompatActivity() {
    /**
     * Null until onCreate runs, and only this class can assign it.
     */
    protected var analytics: FirebaseAnalytics? = null
        private set
    private lateinit var rateDialog: Dialog

    private var rateDialogVisible = false
    lateinit var notification: NotificationScheduler

    /**
     * The theme name read in onCreate, kept so onStart can tell when the stored theme has changed
     * since creation.
     */
    private var savedTheme: String = ""

    /**
     * 0 until applyTheme runs; 1 for "Dark", 2 only for the exact value "Norma", and any other
     * name leaves it at 0.
     */
    var themeMode = 0
        private set

    /**
     * Starts at 2 and is replaced in onCreate by the "NUMBER" preference, whose default is also 2.
     */
    var decimalCount: Int = 2

    /**
     * Calls a StrictMode method by reflection on API N and above; any exception is only printed,
     * so the email flow continues either way.
     */
    private fun disableFileUriExposure() {
        if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.N) {
            try {
                StrictMode::class.java.getMethod("disableDeathOnFileUriExposure").invoke(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Resolves a theme attribute against this context's theme and returns the raw data word, which
     * is a colour int for colour attributes.
     */
    fun Context.resolveThemeAttr(
        attr: Int,
        typedValue: TypedValue = TypedValue(),
        resolveRefs: Boolean = true
    ): Int {
        theme.resolveAttribute(attr, typedValue, resolveRefs)
        return typedValue.data
    }

    /**
     * Dark clears the light-status-bar flag so status icons draw light; exactly "Norma" sets that
     * flag, while other names get the Normal style with the flag left untouched.
     */
    private fun applyTheme(theme: String) {
        when (theme) {
            "Dark" -> {
                themeMode = 1
                setTheme(R.style.Dark)
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }

            else -> {
                setTheme(R.style.Normal)
                if (theme == "Norma") {
                    themeMode = 2
                    window.decorView.systemUiVisibility =
                        window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
        }
    }

    fun getTintedArrowIcon(): Drawable? {
        // Tints the arrow with the toolbar text colour of the current theme, so it follows a Dark
        // or Normal switch.
        val color = resolveThemeAttr(R.attr.colorToolbarText)
        val drawable = getDrawable(R.drawable.ic_arrow_right)
        
        // BlendModeColorFilter exists only from API Q; older versions fall back to the PorterDuff
        // overload.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            drawable?.colorFilter = android.graphics.BlendModeColorFilter(color, android.graphics.BlendMode.SRC_ATOP)
        } else {
            @Suppress("DEPRECATION")
            drawable?.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP)
        }
        return drawable
    }

    fun sendFeedbackEmail(addresses: Array<String>, subject: String, body: String) {
        disableFileUriExposure()

        // SENDTO with a bare mailto: URI lets only email apps handle the intent.
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, addresses)
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
        }
        try {
            // If no app accepts the intent directly, a chooser is tried; a second failure is
            // swallowed and nothing is shown to the user.
            startActivity(intent)
        } catch (ignored: Exception) {
            try {
                startActivity(Intent.createChooser(intent, "Send email..."))
            } catch (ignored: Exception) {
            }
        }
    }

    /** Mở dialog đánh giá: 5 sao thì mở cửa hàng, từ 1 đến dưới 5 sao thì cho nhập và gửi phản hồi qua email */
    fun showRateDialog() {
        // Counts Rate Now presses made with a rating from 1 to 4. The first press only switches
        // the dialog to feedback mode, and the next press sends the email.
        var rateNowPresses = 0
        val builder = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.dialog_rate_app_main, null)
        /* Set dữ liệu cho dialog */
        val txtcontent = resources.getString(R.string.if_you_like_app_please_rate_us)
        val txt5Star = resources.getString(R.string._5_stars)
        val sendData = resources.getString(R.string.send)
        val leaveReview = resources.getString(R.string.leave_your_review_below)

        val stringStar = "$txtcontent $txt5Star"
        val spannableString = SpannableString(stringStar)
        val foregroundSpan = ForegroundColorSpan(ContextCompat.getColor(applicationContext, R.color.colorStarNormal))
        // The span starts at txtcontent.length, so it colours the joining space plus the five-star
        // text; with a 10-character prompt and "5 stars", indices 10 to 17 are coloured.
        spannableString.setSpan(
            foregroundSpan, txtcontent.length, stringStar.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        builder.setView(dialogView)
        // Back presses and outside touches do not close the dialog, so it ends only through close,
        // cancel, or a completed rating.
        builder.setCancelable(false)
        rateDialog = builder.create()
        val tvContent = dialogView.findViewById<TextView>(R.id.txtcontent)
        tvContent.text = spannableString
        /* Khi click vào CloseX sẽ tắt dialog */
        dialogView.findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            rateDialog.dismiss()
        }
        /* Tắt dialog khi bấm Cancel */
        dialogView.findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            rateDialog.dismiss()
        }
        /* Hành động khi nhấn button RateNow */
        dialogView.findViewById<TextView>(R.id.btnRateNow).setOnClickListener { view ->
            val ratingBar = dialogView.findViewById<RatingBar>(R.id.ratingbar)
            // Rating 5 goes to the store, 0 shows a toast, and 1 to 4 enter feedback mode. The
            // hidden bar keeps its rating, so later presses stay in this branch.
            if (ratingBar.rating < 5.0f) {
                if (ratingBar.rating > 0.0f) {
                    val edResponse = dialogView.findViewById<EditText>(R.id.edResponse)
                    edResponse.visibility = View.VISIBLE
                    /* Chuyển giao diện sang nhập phản hồi */
                    val tvContent = dialogView.findViewById<TextView>(R.id.txtcontent)
                    tvContent.text = leaveReview
                    val btnRateNow = dialogView.findViewById<TextView>(R.id.btnRateNow)
                    btnRateNow.text = sendData
                    ratingBar.visibility = View.GONE
                    if (rateNowPresses > 0) {
                        SharedPrefs.put("RATE_APP", true)
                        sendFeedbackEmail(arrayOf("feedback@app.example"), "Feedback to F5 Currency", edResponse.text.toString())
                        rateDialog.dismiss()
                        rateNowPresses = 0
                    }
                    rateNowPresses++

                } else {
                    Toast.makeText(applicationContext, "Please rate", Toast.LENGTH_LONG).show()
                }
            } else {
                SharedPrefs.put("RATE_APP", true)
                AppUtils.openPlayStore(this, packageName)
                rateDialog.dismiss()
            }
        }
        rateDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        rateDialog.show()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (rateDialogVisible) {
            // rateDialog is lateinit, so this path requires showRateDialog to have run first.
            rateDialog.dismiss()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics = FirebaseAnalytics.getInstance(this)
        /* Khởi tạo prefs dùng chung */
        PrefsHelper.init(applicationContext)
        // Both stores must be initialised before the reads below.
        SharedPrefs.init(application).load()
        // The flag is written only when absent, so a stored false chosen by the user is kept.
        if (SharedPrefs.get<Any>("notification") == null) {
            SharedPrefs.put("notification", true)
        }
        savedTheme = SharedPrefs.get("THEME", "Norma")
        decimalCount = SharedPrefs.get("NUMBER", 2)
        // setTheme affects only views inflated afterwards, so this must run before subclasses set
        // their content.
        applyTheme(savedTheme)
        // Must exist before onStart, which calls into it whenever notifications are enabled.
        notification = NotificationScheduler(applicationContext)
    }

    override fun onStart() {
        super.onStart()
        if (SharedPrefs.get("notification", true) == true) {
            notification.onActivityStart()
        }
        if (savedTheme != SharedPrefs.get("THEME", "Norma")) {
            // recreate runs onCreate again, which rereads THEME and applies the new style.
            recreate()
        }
    }

    override fun onStop() {
        if (SharedPrefs.get("notification", false) == true) {
            notification.onActivityStop()
        }
        super.onStop()
    }
}
