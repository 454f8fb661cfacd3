/*
 * Builds on BaseBillingActivity: each billing callback override first lets the base class update
 * isPremium and then changes this screen. A successful setup looks up the donation's SkuDetails,
 * shows its price and wires the button to donate(). Each purchase result is shown in a
 * BillingNotificationDialog, whose actions can reconnect, retry or open the Play Store
 * subscriptions page.
 */
package com.prisanex.catwallpaper

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.prisanex.catwallpaper.common.SKU_DONATE
import com.prisanex.catwallpaper.utils.SharedPreferencesUtils
import com.solvenor.billing.BillingNotificationDialog
import com.solvenor.billing.BillingNotificationDialog.BillingActionCode
import com.solvenor.billing.billing.BillingActivityLifeCycle

/**
 * Offers the donation: the button shows its price once billing is set up and launches the
 * purchase; MainActivity reads the stored donated flag when this screen returns.
 */
class DonateActivity : BaseBillingActivity() {
    /**
     * Opened for the OPEN_PLAY_STORE_SUBSCRIPTION dialog action.
     */
    private val PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions"
    private lateinit var tvMessage: TextView
    private lateinit var btnDonate: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_donate)
        tvMessage = findViewById(R.id.tvMessage)
        btnDonate = findViewById(R.id.btnDonate)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressed() }
        // Runs after the views are looked up, so billing callbacks that touch tvMessage or
        // btnDonate find them assigned.
        initPurchase()
    }

    override fun onBillingSetupSuccess() {
        super.onBillingSetupSuccess()
        billingActivityLifeCycle.getSkuDetail(SKU_DONATE, BillingClient.SkuType.INAPP)
            .subscribe({ skuDetails ->
                btnDonate.text = getString(R.string.donate_price, skuDetails.price)
                // The button is enabled only here, once a price is known. If the lookup fails, the
                // button keeps its layout state and the message says the item is unavailable.
                btnDonate.isEnabled = true
                btnDonate.setOnClickListener { donate(skuDetails) }
            }, {
                tvMessage.setText(R.string.item_unavailable_message)
            })
    }

    override fun onBillingSetupFailed(code: Int, message: String) {
        super.onBillingSetupFailed(code, message)
        tvMessage.setText(R.string.billing_unavailable_message)
    }

    override fun onValidPurchaseUpdate(purchases: List<Purchase>) {
        super.onValidPurchaseUpdate(purchases)
        if (isPremium) {
            // Only ever writes true, so an update without the donation leaves a stored true in
            // place. False is stored only by the base class when setup fails.
            SharedPreferencesUtils.setDonated(true)
        }
    }

    private fun donate(skuDetails: SkuDetails) {
        billingActivityLifeCycle.purchase(skuDetails, object : BillingActivityLifeCycle.PurchaseResultCallback {
            override fun onPurchaseComplete(billingResult: BillingResult?, purchases: List<Purchase>?) {
                // Without a billing result no dialog is shown.
                val result = billingResult ?: return
                // Null when the list is null or holds no purchase of this SKU; the dialog gets it
                // either way.
                val purchase = purchases?.find { it.skus.contains(skuDetails.sku) }
                BillingNotificationDialog.with(this@DonateActivity)
                    .billingCode(result, purchase, skuDetails)
                    .setOnPerformActionListener(object : BillingNotificationDialog.OnPerformActionListener {
                        override fun onPerformAction(actionCode: Int) {
                            when (actionCode) {
                                BillingActionCode.RECONNECT_BILLING_SERVICE ->
                                    billingActivityLifeCycle.reConnectToBillingService()
                                // Retry starts a new purchase flow with the same SkuDetails.
                                // Action codes not listed here are ignored.
                                BillingActionCode.RETRY -> donate(skuDetails)
                                BillingActionCode.OPEN_PLAY_STORE_SUBSCRIPTION -> startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_SUBSCRIPTION_URL))
                                )
                            }
                        }
                    })
                    .show()
            }

            override fun onTrial() {
            }
        })
    }
}
