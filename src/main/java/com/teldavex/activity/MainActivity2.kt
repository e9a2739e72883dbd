/*
 * Starts the main screen: it sets up in-app billing, the ads controller, crash recovery in debug
 * mode, shared preferences and mobile ads, and consumes a pending theme-change flag. Purchase
 * state arrives from IapConnector as observed updates; the first purchase seen while
 * Flags.iapPurchased is false is recorded in two preference stores and in the companion flag, and
 * the navigation graph is then sent to the splash screen after a short delay. showIapDialog builds
 * the premium offer dialog, fills its prices from the product list and wires its close and buy
 * actions, with analytics events named after screenName. The companion flag is static, so every
 * instance shares it.
 */
package com.teldavex.activity

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.Navigation
import app.config.Flags
import app.config.ResourceIds
import app.calculator.conversionFrom
import app.calculator.conversionTo
import app.calculator.screenName
import app.calculator.setPressScaleListener
import app.ext.hideKeyboard
import app.util.PrefsHelper
import app.util.AppUtils
import com.example.iaplibrary.IapConnector
import com.example.iaplibrary.model.ProductModel
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.firebase.analytics.FirebaseAnalytics
import com.ralretia.ads.AdsController
import com.ralretia.ads.utils.AdsUtils
import com.teldavex.utils.DialogUtil
import com.teldavex.utils.IapDialogCancelAction
import com.teldavex.utils.IapDialogOkAction
import com.zxy.recovery.core.Recovery
import currency.currencyconverter.currencyexchangeapp.R
import app.prefs.SharedPrefs
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class MainActivity2 : BaseCurrencyActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppUtils.initialize(this)

        // Billing is set up before the ads controller and the layout; the observer it registers
        // uses this activity as its lifecycle owner.
        initBilling()
        AdsController.init(
            this,
            false,
            arrayListOf(getString(R.string.admob_app_id)),
            "currency.currencyconverter.currencyexchangeapp",
            arrayListOf("admod_id.json"),
            lifecycle
        )

        AdsUtils.setDebug(false)

        // Crash recovery is set up only when AdsController reports debug mode, with MainActivity
        // as its main page.
        if (AdsController.getInstance().isDebugMode()) {
            Recovery.getInstance()
                .debug(true)
                .recoverInBackground(false)
                .recoverStack(true)
                .mainPage(MainActivity::class.java)
                .recoverEnabled(true)
                .silent(false, Recovery.SilentMode.RECOVER_ACTIVITY_STACK)
                .init(this)
        }

        setContentView(R.layout.activity_main_2)
        SharedPrefs.init(applicationContext).load()

        hideKeyboard()
        MobileAds.initialize(this) { onAdsInitialized(it) }

        // A pending changetheme flag is consumed once: it sets Flags.themeChanged and is written
        // back to false, so the next start takes the first branch.
        if (!PrefsHelper.getBoolean("changetheme", false)) {
            Log.i("vfvfvfvfvfvfvf", "vao")
        } else {
            Log.i("vfvfvfvfvfvfvf", "vao2")
            Flags.themeChanged = true
            PrefsHelper.putBoolean("changetheme", false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        Flags.inBackground = false
    }

    private fun onAdsInitialized(status: InitializationStatus) {

    }

    private fun initBilling() {
        IapConnector.getInstance()
            .initIap(this, "iap_id.json")
        // runCatching swallows any exception from reading or observing the purchase state, so a
        // failure leaves no observer and onCreate goes on.
        runCatching {
            IapConnector.getInstance().getPurchaseState()
                .observe(this) {
                    onPurchaseChecked(it)
                }
        }
    }

    /**
     * Null or unpurchased models are ignored, and once Flags.iapPurchased is true, repeated
     * purchase updates do nothing.
     */
    private fun onPurchaseChecked(it: ProductModel?) {
        if (it != null) {
            if (it.isPurchase) {
                if (Flags.iapPurchased == false) {
                    Flags.iapPurchased = true
                    PrefsHelper.putBoolean("iap", true)
                    // The purchase is recorded in Flags, in PrefsHelper under iap, in the
                    // companion flag and in SharedPrefs under PURCHASED_KEY.
                    purchased = true
                    SharedPrefs.put(PURCHASED_KEY, true)
                    // Switches to the UI thread in case the update arrives on another thread;
                    // showSplash then waits 500 ms on the main looper.
                    runOnUiThread {
                        showSplash()
                    }
                }
            }
        }
    }

    private fun showSplash() {
        Log.i("dasdasdasdsadasdas", "vao")
        Handler(Looper.getMainLooper()).postDelayed({
            navigateToSplash()
        }, 500)
    }

    private fun navigateToSplash() {
        val navController =
            Navigation.findNavController(this, R.id.nav_host_fragment)
        // Popping first and then navigating makes splashFragment2 replace the top destination
        // instead of stacking on top of it.
        navController.popBackStack()
        navController.navigate(R.id.splashFragment2)
    }

    /**
     * Replaced by a new dialog on every showIapDialog call; only this class can assign it.
     */
    var iapDialog: Dialog? = null
        private set
    val executor: Executor = Executors.newSingleThreadExecutor()

    /**
     * The dialog is not cancelable, so back presses and outside taps do not dismiss it, and its
     * transparent window lets only the inflated layout's own background show.
     */
    fun showIapDialog() {
        val viewDialog = LayoutInflater.from(this@MainActivity2)
            .inflate(R.layout.dialog_iap_new, null)

        iapDialog = AlertDialog.Builder(this@MainActivity2)
            .setView(viewDialog)
            .setCancelable(false)
            .create()
            .apply { window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }
        if (iapDialog?.isShowing == false) {
            if (!isPurchased()) {
                logEvent("IAP_" + screenName + "_Show")
                logScreenView("IAP_" + screenName + "_View")
                iapDialog?.show()
            }
        }

        // Prices are filled in after show is called; if no product matches a SKU, conversionTo or
        // conversionFrom keeps its previous value.
        val packageInfo = IapConnector.getInstance().getProducts()

        Log.i("vdvdvdvsvdvsvdsvdvs", "vao ne")
        packageInfo.forEach {
            Log.i("vdvdvdvsvdvsvdsvdvs", it.productId.toString())
            // The current premium SKU supplies the shown price and the old SKU supplies the old
            // price text.
            if (it.productId == getString(R.string.sku_iap_premium)) {
                conversionTo = it.formattedPrice
            }
            if (it.productId == getString(R.string.sku_iap_premium_old)) {
                conversionFrom = it.formattedPrice
            }
        }

        viewDialog.findViewById<TextView>(ResourceIds.tvPrice)?.text =
            conversionTo
        viewDialog.findViewById<TextView>(ResourceIds.tvPriceOld)?.text =
            conversionFrom
        // Both actions get a 300 ms press-scale and are given the dialog; iapDialog!! cannot be
        // null here because it was assigned above.
        viewDialog.findViewById<ImageView>(ResourceIds.ivClose)
            .setPressScaleListener(300L, IapDialogCancelAction({
                logEvent("IAP_" + screenName + "_Cancel_Tap")
                // A cancelled purchase asks for feedback.
                DialogUtil.showDialogFbIapOp1(this, FirebaseAnalytics.getInstance(this), lifecycle) {}
            }, iapDialog!!))
        viewDialog.findViewById<TextView>(ResourceIds.btnBuy)
            .setPressScaleListener(300L, IapDialogOkAction({
                logEvent("IAP_" + screenName + "_Buy_Tap")
                purchasePremium()
            }, iapDialog!!))
    }

    /**
     * Only starts the purchase; the outcome is not returned here, and onPurchaseChecked reacts to
     * later purchase-state updates.
     */
    fun purchasePremium() {
        IapConnector.getInstance()
            .purchase(getString(R.string.sku_iap_premium))
    }


    companion object {
        /**
         * Stored key in SharedPrefs; changing this string would stop earlier stored purchases from
         * being found under it.
         */
        private const val PURCHASED_KEY = "PURCHARSED"
        /**
         * Held only in memory: it starts false in each process, is set by onPurchaseChecked or
         * setPurchased, and gates showing the dialog.
         */
        private var purchased = false

        fun isPurchased() = purchased

        fun setPurchased(value: Boolean) {
            purchased = value
        }
    }

    /**
     * A null analytics skips the call and any exception from logging is swallowed, so logging does
     * not interrupt the caller.
     */
    fun logEvent(eventName: String) {
        try {
            analytics?.logEvent(eventName, Bundle.EMPTY)
        } catch (ex: Exception) {

        }
    }

    /**
     * Sends a screen_view event whose screen_name parameter is the given name, e.g. IAP_ plus
     * screenName plus _View from showIapDialog.
     */
    fun logScreenView(eventName: String) {
        try {
            // A null analytics throws inside the try and is swallowed like any
            // other failure.
            analytics!!.logEvent("screen_view", Bundle()
                .also { it.putString("screen_name", eventName) })
        } catch (ex: Exception) {

        }
    }
}
