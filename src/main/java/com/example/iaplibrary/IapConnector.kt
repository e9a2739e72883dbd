package com.example.iaplibrary

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.example.iaplibrary.model.IapIdModel
import com.example.iaplibrary.model.ProductModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Facade over InApp: loads the product ids from an asset, queries their details and the owned
 * purchases, launches purchases and reports what is owned. getPurchaseState() gets each owned
 * product; getIapStatus() turns true once billing reports an owned purchase and false after
 * resetIap(), and stays null before either (InApp reports no empty purchase list).
 */
class IapConnector private constructor() {
    private var activity: Activity? = null
    private var billingClient: BillingClient? = null
    private var inApp: InApp? = null
    @Volatile private var productDetails: List<ProductDetails> = emptyList()
    @Volatile private var products: List<ProductModel> = emptyList()
    private val purchaseState = MutableLiveData<ProductModel?>()
    private val iapStatus = MutableLiveData<Boolean?>()

    /** A second call (the activity recreated) only hands on the new activity. */
    fun initIap(activity: Activity, assetFile: String) {
        this.activity = activity
        if (billingClient != null) return
        val ids = IapIdModel.load(activity, assetFile)
        val client = BillingClient.newBuilder(activity.applicationContext)
            .setListener { billingResult, purchases ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    onOwned(purchases)
                }
            }
            .enablePendingPurchases()
            .build()
        billingClient = client
        val helper = InApp(client, { details ->
            productDetails = details
            products = ProductModel.convert(details)
        }, { purchases -> onOwned(purchases) })
        inApp = helper
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    CoroutineScope(Dispatchers.IO).launch { helper.getInformation(ids) }
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    fun getPurchaseState(): LiveData<ProductModel?> = purchaseState

    fun getIapStatus(): LiveData<Boolean?> = iapStatus

    fun getProducts(): List<ProductModel> = products

    /** Starts the billing flow for a product whose details have arrived; otherwise does nothing. */
    fun purchase(productId: String) {
        val details = productDetails.firstOrNull { it.productId == productId } ?: return
        val current = activity ?: return
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build())
            )
            .build()
        billingClient?.launchBillingFlow(current, params)
    }

    /** Consumes every owned in-app purchase, so nothing is owned any more. */
    fun resetIap() {
        inApp?.unSubscribeIap()
        products.forEach { it.isPurchase = false }
        iapStatus.postValue(false)
    }

    private fun onOwned(purchases: List<Purchase>) {
        purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.forEach { purchase ->
            if (!purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                billingClient?.acknowledgePurchase(params) { }
            }
            products.filter { it.productId in purchase.products }.forEach {
                it.isPurchase = true
                it.setPurchaseTime(purchase.purchaseTime)
                purchaseState.postValue(it)
            }
            iapStatus.postValue(true)
        }
    }

    companion object {
        private val connector = IapConnector()

        @JvmStatic
        fun getInstance(): IapConnector = connector
    }
}
