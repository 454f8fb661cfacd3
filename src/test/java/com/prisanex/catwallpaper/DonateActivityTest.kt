/*
 * Runs the donate screen with a billing service that does not come up under Robolectric, then
 * feeds it a purchase directly. Also checks that MainActivity shows or hides its donate icon from
 * the stored flag whenever DonateActivity returns.
 */
package com.prisanex.catwallpaper

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.android.billingclient.api.Purchase
import com.prisanex.catwallpaper.utils.SharedPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DonateActivityTest {
    @Before
    fun setUp() = resetSingletons()

    @Test
    fun unavailableBillingIsToldAndLaunchesNothing() {
        val donate = Robolectric.buildActivity(DonateActivity::class.java).setup().get()
        // Two seconds of looper time let the billing setup fail and its callback run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertEquals(donate.getString(R.string.billing_unavailable_message),
            donate.findViewById<TextView>(R.id.tvMessage).text.toString())
        val button = donate.findViewById<Button>(R.id.btnDonate)
        assertFalse(button.isEnabled)
        // The button was never enabled, so a click starts nothing and no donation is stored.
        button.performClick()
        assertNull(shadowOf(donate).nextStartedActivity)
        assertFalse(SharedPreferencesUtils.getDonated())
    }

    @Test
    fun validPurchaseUpdateMakesPremiumAndStoresDonated() {
        val donate = Robolectric.buildActivity(DonateActivity::class.java).setup().get()
        // productId must match SKU_DONATE, because isPremium checks the purchase's SKUs for it.
        val purchase = Purchase("""{"orderId":"GPA.1","productId":"donate","purchaseTime":1,
            "purchaseState":0,"purchaseToken":"token","acknowledged":true}""", "signature")
        donate.onValidPurchaseUpdate(listOf(purchase))

        assertTrue(donate.isPremium)
        assertTrue(SharedPreferencesUtils.getDonated())
    }

    @Test
    fun mainShowsDonateButtonFromStoredFlagOnReturn() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val imgDonate = main.findViewById<ImageView>(R.id.imgDonate)
        assertEquals(View.VISIBLE, imgDonate.visibility)
        imgDonate.performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(DonateActivity::class.java.name, request.intent.component!!.className)

        SharedPreferencesUtils.setDonated(true)
        // Even a cancelled result makes MainActivity re-read the stored flag, and true hides the
        // icon.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertEquals(View.GONE, imgDonate.visibility)

        SharedPreferencesUtils.setDonated(false)
        // A later result with the flag false shows the icon again, so the result code does not
        // decide visibility.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(View.VISIBLE, imgDonate.visibility)
    }
}
