/*
 * Checks that BillingNotificationDialog picks the right title, message, header colour and action
 * button for each billing response code and purchase state. Each case builds a dialog on one
 * shared activity, reads the views back through ShadowDialog.getLatestDialog, then either
 * dismisses it or clicks its action, and idles the looper before the next case. The helpers below
 * build SkuDetails and Purchase objects from JSON, so no billing service is needed. A last case
 * adds a pending purchase to BillingCache and checks that the same ITEM_ALREADY_OWNED code is then
 * shown as pending.
 */
package com.solvenor.billing

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.prisanex.catwallpaper.resetSingletons
import com.solvenor.billing.BillingNotificationDialog.BillingActionCode
import com.solvenor.billinglibrary.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * SkuDetails parses its JSON, so sku and title are read back through its getters just as the
 * dialog and the purchase list do.
 */
fun skuDetails(sku: String, title: String) = SkuDetails("""{"productId":"$sku","type":"inapp","title":"$title",
    "price":"$1.99","price_amount_micros":1990000,"price_currency_code":"USD"}""")

/**
 * The time value also makes the orderId and purchaseToken unique and sets purchaseTime, which
 * orders the purchase list; the default state 0 is expected to show as purchased, and the cases
 * pass 4 where they expect pending.
 */
fun purchase(sku: String, time: Long, state: Int = 0) = Purchase("""{"orderId":"GPA.$time","productId":"$sku",
    "purchaseTime":$time,"purchaseState":$state,"purchaseToken":"token$time","acknowledged":true}""", "signature")

@RunWith(RobolectricTestRunner::class)
class BillingNotificationDialogTest {
    @Before
    fun setUp() = resetSingletons()

    // action defaults to NOT_THING, meaning the dialog must hide its action button; actionText is
    // only read when an action is expected, so its 0 default is never resolved.
    private class Case(
        val code: Int, val purchase: Purchase?, val title: Int, val message: Int, val color: Int,
        val action: Int = BillingActionCode.NOT_THING, val actionText: Int = 0
    )

    @Test
    fun eachResponseCodeGetsItsTitleMessageColourAndAction() {
        val sku = skuDetails("donate", "Donate")
        // Keeps a valid JSON body from purchase() but forces getPurchaseState to
        // UNSPECIFIED_STATE, so the dialog's third purchase-state branch gets its own case.
        val unspecified = object : Purchase(purchase("donate", 3).originalJson, "signature") {
            override fun getPurchaseState() = PurchaseState.UNSPECIFIED_STATE
        }
        val owned = Case(BillingResponseCode.ITEM_ALREADY_OWNED, null, R.string.item_already_owned,
            R.string.item_already_owned_message, R.color.green_success,
            BillingActionCode.OPEN_PLAY_STORE_SUBSCRIPTION, R.string.open_on_google_play)
        // Same response code and null purchase as owned; it differs only because a pending
        // purchase sits in BillingCache when it runs, so it has to be checked after every case in
        // the list.
        val pendingOwned = Case(BillingResponseCode.ITEM_ALREADY_OWNED, null, R.string.purchase_pending,
            R.string.purchase_pending_message, R.color.amber_500)
        val cases = listOf(
            Case(BillingResponseCode.SERVICE_DISCONNECTED, null, R.string.service_disconnect,
                R.string.service_disconnect_message, R.color.red_error,
                BillingActionCode.RECONNECT_BILLING_SERVICE, R.string.retry),
            Case(BillingResponseCode.SERVICE_UNAVAILABLE, null, R.string.service_unavailable,
                R.string.service_unavailable_message, R.color.red_error, BillingActionCode.RETRY, R.string.retry),
            Case(BillingResponseCode.BILLING_UNAVAILABLE, null, R.string.billing_unavailable,
                R.string.billing_unavailable_message, R.color.red_error),
            Case(BillingResponseCode.FEATURE_NOT_SUPPORTED, null, R.string.feature_not_support,
                R.string.feature_not_support_message, R.color.red_error),
            Case(BillingResponseCode.ITEM_UNAVAILABLE, null, R.string.item_unavailable,
                R.string.item_unavailable_message, R.color.red_error),
            Case(BillingResponseCode.DEVELOPER_ERROR, null, R.string.develop_error,
                R.string.develop_error_message, R.color.red_error),
            Case(BillingResponseCode.ERROR, null, R.string.error, R.string.error_message, R.color.red_error),
            Case(BillingResponseCode.USER_CANCELED, null, R.string.purchase_canceled,
                R.string.purchase_canceled_by_user, R.color.amber_500),
            owned,
            Case(BillingResponseCode.ITEM_NOT_OWNED, null, R.string.item_not_owned, R.string.item_not_owned_message,
                R.color.amber_500, BillingActionCode.OPEN_PLAY_STORE_SUBSCRIPTION, R.string.open_on_google_play),
            Case(BillingResponseCode.SERVICE_TIMEOUT, null, R.string.timeout_title,
                R.string.service_timeout_message, R.color.red_error, BillingActionCode.RETRY, R.string.retry),
            Case(BillingResponseCode.OK, null, R.string.error, R.string.error_message, R.color.red_error),
            Case(BillingResponseCode.OK, purchase("donate", 1, 4), R.string.purchase_pending,
                R.string.purchase_pending_message, R.color.amber_500),
            Case(BillingResponseCode.OK, unspecified, R.string.purchase_unspecified_state,
                R.string.purchase_unspecified_state_message, R.color.amber_500),
            Case(BillingResponseCode.OK, purchase("donate", 2), R.string.purchase_success,
                R.string.purchase_success_message, R.color.green_success)
        )
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        fun check(case: Case) {
            // -1 matches no action code, so a listener that never fires leaves the final assertion
            // failing.
            var performed = -1
            BillingNotificationDialog.with(activity)
                .billingCode(BillingResult.newBuilder().setResponseCode(case.code).build(), case.purchase, sku)
                .setOnPerformActionListener(object : BillingNotificationDialog.OnPerformActionListener {
                    override fun onPerformAction(actionCode: Int) {
                        performed = actionCode
                    }
                })
                .show()
            val dialog: Dialog = ShadowDialog.getLatestDialog()
            // The label names only the response code, so the four OK cases share one label, and so
            // do the two ITEM_ALREADY_OWNED cases.
            val label = "response ${case.code}"
            assertEquals(label, activity.getString(case.title), dialog.findViewById<TextView>(R.id.tvTitle).text)
            assertEquals(label, activity.getString(case.message), dialog.findViewById<TextView>(R.id.tvMessage).text)
            // The header colour is read from the ColorDrawable that the dialog sets as the
            // ln_title background.
            assertEquals(label, activity.getColor(case.color),
                (dialog.findViewById<LinearLayout>(R.id.ln_title).background as ColorDrawable).color)
            val action = dialog.findViewById<Button>(R.id.btnPerformAction)
            // Without an action the button must be GONE and the test closes the dialog itself;
            // otherwise the click must hand the case's action code to the listener.
            if (case.action == BillingActionCode.NOT_THING) {
                assertEquals(label, View.GONE, action.visibility)
                dialog.dismiss()
            } else {
                assertEquals(label, activity.getString(case.actionText), action.text)
                action.performClick()
                assertEquals(label, case.action, performed)
            }
            // Drains posted work so that the next case starts with this dialog already handled.
            shadowOf(Looper.getMainLooper()).idle()
        }

        cases.forEach { check(it) }
        // BillingCache is not reset between the cases of this one test, so from here on every
        // ITEM_ALREADY_OWNED dialog sees a pending purchase.
        BillingCache.getInstance().addPendingPurchase(purchase("donate", 5, 4))
        check(pendingOwned)
    }
}
