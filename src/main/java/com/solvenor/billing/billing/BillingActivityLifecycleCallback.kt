/*
 * Declares the hooks a billing host supplies: the subscription and in-app SKU lists, and callbacks
 * for connection, setup outcome, purchase updates and purchase start.
 */
package com.solvenor.billing.billing

import com.android.billingclient.api.Purchase

interface BillingActivityLifecycleCallback {
    fun getSubscriptionSkuList(): List<String>
    fun getInAppSkuList(): List<String>
    fun onBillingServiceConnected()
    fun onBillingServiceDisconnected()
    fun onValidPurchaseUpdate(purchases: List<Purchase>)
    fun onBillingSetupSuccess()
    fun onBillingSetupFailed(code: Int, message: String)
    fun initPurchase()
}
