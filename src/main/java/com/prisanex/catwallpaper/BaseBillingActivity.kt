package com.prisanex.catwallpaper

import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.Purchase
import com.prisanex.catwallpaper.common.SKU_DONATE
import com.prisanex.catwallpaper.utils.SharedPreferencesUtils
import com.solvenor.billing.BillingCache
import com.solvenor.billing.billing.BillingActivityLifeCycle
import com.solvenor.billing.billing.BillingActivityLifecycleCallback

/**
 * Connects a screen to Play Billing through BillingActivityLifeCycle once initPurchase() runs.
 * isPremium says whether the donation is among the valid purchases.
 */
abstract class BaseBillingActivity : AppCompatActivity(), BillingActivityLifecycleCallback {
    /**
     * Set only by initPurchase(); touching it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var billingActivityLifeCycle: BillingActivityLifeCycle
    var isPremium = false
        private set

    override fun initPurchase() {
        billingActivityLifeCycle = BillingActivityLifeCycle(this, application)
        // The callback is set before addObserver, since adding an observer to a started lifecycle
        // replays the missed events to it at once.
        billingActivityLifeCycle.billingActivityLifecycleCallback = this
        lifecycle.addObserver(billingActivityLifeCycle)
    }

    override fun getSubscriptionSkuList(): List<String> = listOf()

    override fun getInAppSkuList(): List<String> = listOf(SKU_DONATE)

    override fun onBillingServiceConnected() {
    }

    override fun onBillingServiceDisconnected() {
    }

    override fun onValidPurchaseUpdate(purchases: List<Purchase>) {
        // Recomputed from the whole list, so an update without the donation sets it back to false.
        isPremium = purchases.any { it.skus.contains(SKU_DONATE) }
    }

    override fun onBillingSetupSuccess() {
        isPremium = BillingCache.getInstance().isPurchase(SKU_DONATE)
    }

    /**
     * Without billing no donation can be checked, so the app is stored as not donated.
     */
    override fun onBillingSetupFailed(code: Int, message: String) {
        isPremium = false
        SharedPreferencesUtils.setDonated(false)
    }
}
