/*
 * Wraps a nullable Google Play BillingClient to look up in-app product details and owned in-app
 * purchases, and to consume owned purchases. Results go only to the two callbacks given at
 * construction, never as return values. getInformation awaits the product-details query before it
 * starts the asynchronous owned-purchases query, all on the Default dispatcher. When the client is
 * null, every method does nothing.
 */
package com.example.iaplibrary

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.example.iaplibrary.model.IapIdModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InApp(
    private val billingClient: BillingClient?,
    val informationProduct: (List<ProductDetails>) -> Unit,
    private val subscribeIap:(List<Purchase>) -> Unit
) {
    fun queryInAppPurchases() {
        billingClient?.let {
            val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()

            // subscribeIap fires only for an OK response with at least one purchase, so an empty
            // or failed query produces no callback at all.
            it.queryPurchasesAsync(queryPurchasesParams) { billingResult, purchases ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases.isNotEmpty()) {
                    subscribeIap.invoke(purchases)
                }
            }
        }
    }

    suspend fun getInformation(list: List<IapIdModel>) {
        withContext(Dispatchers.Default){
            // This suspends until details arrive, so the purchase query is issued only afterwards,
            // though its callback still comes later.
            getPriceSubscribeIap(list)
            queryInAppPurchases()
        }
    }

    suspend fun getPriceSubscribeIap(list: List<IapIdModel>) {
        val subscriptionProductList = mutableListOf<QueryProductDetailsParams.Product>()
        // Each model becomes one INAPP product entry; for example, three models give a
        // three-product query, with duplicates passed through as they are.
        list.forEach {
            subscriptionProductList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it.getProductId())
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )
        }

        val params = QueryProductDetailsParams.newBuilder()
        params.setProductList(subscriptionProductList)

        // informationProduct is skipped when the client or the returned details list is null.
        billingClient?.queryProductDetails(params.build())?.productDetailsList?.let {
            informationProduct.invoke(it)
        }
    }

    // Consumes every owned in-app purchase so it can be bought again
    fun unSubscribeIap() {
        billingClient?.let {
            val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()

            it.queryPurchasesAsync(queryPurchasesParams) { billingResult, purchases ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases.isNotEmpty()) {
                    for (purchase in purchases) {
                        // Every purchase gets its own coroutine in a new scope that is not tied to
                        // this object or its caller.
                        CoroutineScope(Dispatchers.IO).launch {
                            val consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()

                            withContext(Dispatchers.IO) {
                                // The empty callback discards the consume result and the consumed
                                // token.
                                billingClient.consumeAsync(consumeParams) { _, _ -> }
                            }
                        }
                    }
                }
            }
        }
    }
}
