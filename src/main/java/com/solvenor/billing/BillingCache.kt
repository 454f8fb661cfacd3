package com.solvenor.billing

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

/**
 * A cache to hold in-app purchase and SKU data in memory.
 *
 *
 * Singleton class.
 *
 */
class BillingCache {
    /**
     * In memory cache of SKU details. The key is the SKU id.
     */
    private var skuDetails: MutableMap<String, SkuDetails> = HashMap()

    /**
     * A list to hold pending purchases
     *
     */
    val pendingPurchase: MutableList<Purchase> = ArrayList()

    /**
     * A list to hold purchases that are unspecified state.
     *
     */
    val unspecifiedPurchase: MutableList<Purchase> = ArrayList()

    /**
     *  In memory cache of user purchase.
     */
    val purchase: MutableList<Purchase> = ArrayList()

    /**
     * Process-wide single instance shared by the billing code and the notification dialog.
     */
    companion object {
        @Volatile
        private var instance: BillingCache? = null

        @JvmStatic
        fun getInstance(): BillingCache {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second check inside the lock stops two threads from each creating one.
            return instance ?: synchronized(BillingCache::class.java) {
                instance ?: BillingCache().also {
                    instance = it
                }
            }
        }
    }


    /**
     * Get SKU details for given product
     *
     * @param sku Product id in Google Play console
     */
    fun getSkuDetail(sku: String): SkuDetails? {
        return skuDetails[sku]
    }

    /**
     * Set SKU details list
     *
     * @param skuDetails list of SKU details
     */
    fun setSkuDetails(skuDetails: Map<String, SkuDetails>): MutableMap<String, SkuDetails> {
        // Keeps the passed map itself rather than a copy, so later addSkuDetail calls write into
        // that same map.
        this.skuDetails = skuDetails as MutableMap<String, SkuDetails>
        return this.skuDetails
    }

    fun addPurchase(purchase: Purchase): Boolean {
        return this.purchase.add(purchase)
    }
    fun addPurchase(data: List<Purchase>): Boolean {
        return this.purchase.addAll(data)
    }
    /**
     * Keyed by the SKU id, so a later detail for the same SKU replaces the earlier one.
     */
    fun addSkuDetail(skuDetail: SkuDetails) {
        skuDetails[skuDetail.sku] = skuDetail
    }

    fun addSkuDetail(data: List<SkuDetails>) {
        for (skuDetail in data) {
            skuDetails[skuDetail.sku] = skuDetail
        }
    }

    /**
     * The key is chosen by the caller and is not checked against skuDetail.sku, so lookups by SKU
     * id only find entries whose key matches.
     */
    fun addSkuDetail(key:String,skuDetail:SkuDetails){
        skuDetails[key] = skuDetail
    }


    fun addPendingPurchase(purchase: Purchase): Boolean {
        return this.pendingPurchase.add(purchase)
    }

    fun addUnspecifiedPurchase(
        vararg data: Purchase
    ) {
        unspecifiedPurchase.addAll(data)
    }

    fun clearPendingPurchase() {
        pendingPurchase.clear()
    }

    fun clearUnspecifiedPurchase() {
        unspecifiedPurchase.clear()
    }

    /**
     * Replaces the contents in place, so callers holding a reference to pendingPurchase see the
     * new data.
     */
    fun setPendingPurchase(data: List<Purchase>) {
        pendingPurchase.clear()
        pendingPurchase.addAll(data)
    }
    fun setUnspecifiedPurchase(data: List<Purchase>) {
        unspecifiedPurchase.clear()
        unspecifiedPurchase.addAll(data)
    }
    fun setPurchases(data: List<Purchase>) {
        purchase.clear()
        purchase.addAll(data)
    }

    /**
     * Check whether a product is in pending list or not
     *
     * @param productId Id of the product to check
     */
    fun isPending(productId: String): Boolean {
        // True when any pending purchase lists productId among its SKUs; always false when the
        // list is empty.
        return pendingPurchase.any {
            it.skus.contains(productId)
        }
    }

    /**
     * Check whether a product is purchased or not
     *
     * @param productId Id of the product to check
     */
    fun isPurchase(productId: String): Boolean {
        return purchase.any {
            it.skus.contains(productId)
        }
    }


}
