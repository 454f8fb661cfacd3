package com.solvenor.billing.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

/**
 * Holds a billing result together with the updated purchases, if any.
 */
class PurchaseUpdateResponse(
    val billingResult: BillingResult,
    val purchase: List<Purchase>?
)
