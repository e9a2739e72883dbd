/*
 * Holds display data for a Play Billing product and builds it from ProductDetails. convert copies
 * the id, type, title and description. For subscriptions it takes the currency and formatted price
 * from the first pricing phase of the first offer, and for other types from the one-time offer.
 * purchaseTime and isPurchase are mutable state kept apart from the billing data.
 */
package com.example.iaplibrary.model

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails

data class ProductModel(
    val productId:String,
    private val type:String,
    private val title:String,
    private val description:String,
    private val priceCurrencyCode:String,
    val formattedPrice:String,
    private var purchaseTime:Long = 0,
    var isPurchase:Boolean
) {
    companion object{
        fun convert(listData:List<ProductDetails>):List<ProductModel> = listData.let { list ->
            val models = mutableListOf<ProductModel>()
            list.forEach {
                val productId = it.productId
                val type = it.productType
                val title = it.title
                val description = it.description
                // Missing offer data falls back to an empty string, so an in-app product without a
                // one-time offer gets currency and price "".
                val priceCurrencyCode = if (type == BillingClient.ProductType.SUBS) {
                    it.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.priceCurrencyCode ?: ""
                } else {
                    it.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: ""
                }

                val formattedPrice = if (type == BillingClient.ProductType.SUBS) {
                    it.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.formattedPrice ?: ""
                } else {
                    it.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
                }
                // Every model starts as not purchased, with purchaseTime 0, because ownership is
                // not part of ProductDetails.
                models.add(
                    ProductModel(
                        productId, type,title,description, priceCurrencyCode, formattedPrice, isPurchase = false
                    )
                )
            }
            models
        }
    }
    /**
     * purchaseTime can be changed only through this setter, and the change affects data class
     * equality and hashCode.
     */
    fun getPurchaseTime():Long = this.purchaseTime
    fun setPurchaseTime(time:Long){
        this.purchaseTime = time
    }
}
