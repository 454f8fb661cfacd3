/*
 * Checks that PurchaseManagerFragment keeps its spinner up until billing setup reports success,
 * then lists the purchases held in BillingCache with their names and states, newest first.
 * PurchaseHostActivity plays the caller's part: it hosts the fragment, supplies the setup LiveData
 * the test drives by hand, and answers SKU detail requests from a fixed list. The test loads the
 * cache before the activity exists, flips setupSuccess false and then true, and lays out the
 * RecyclerView so that its rows can be read.
 */
package com.solvenor.billing

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import com.prisanex.catwallpaper.resetSingletons
import com.solvenor.billing.purchaseManager.PurchaseManagerFragment
import com.solvenor.billinglibrary.R
import io.reactivex.rxjava3.core.Single
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A host as the library's caller writes it, answering SKU details from a fixed list.
 */
class PurchaseHostActivity : AppCompatActivity(), PurchaseManagerFragment.PurchaseManagerFragmentListener {
    val setupSuccess = SingleLiveEvent<Boolean>()
    private val details = listOf(skuDetails("donate", "Donate"), skuDetails("coffee", "Coffee"))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(container)
        // commitNow attaches the fragment and creates its views before setup() returns, so the
        // test can find rvPurchase and progress_bar on the activity right away.
        supportFragmentManager.beginTransaction().add(container.id, PurchaseManagerFragment.newInstance()).commitNow()
    }

    override fun getSubscriptionSkus() = listOf<String>()
    override fun isBillingSetupSuccess() = setupSuccess
    /**
     * Returns only the details whose sku was asked for, so a row can show only a title the
     * fragment actually requested.
     */
    override fun getSkuDetails(sku: List<String>, skuType: String): Single<List<SkuDetails>> =
        Single.just(details.filter { sku.contains(it.sku) })
}

@RunWith(RobolectricTestRunner::class)
class PurchaseManagerFragmentTest {
    @Before
    fun setUp() = resetSingletons()

    @Test
    fun showsSpinnerUntilSetupThenCachedPurchasesNewestFirst() {
        BillingCache.getInstance().setPurchases(listOf(purchase("donate", 100)))
        BillingCache.getInstance().addPendingPurchase(purchase("coffee", 300, 4))
        val host = Robolectric.buildActivity(PurchaseHostActivity::class.java).setup().get()
        val list = host.findViewById<RecyclerView>(R.id.rvPurchase)
        val progress = host.findViewById<ProgressBar>(R.id.progress_bar)
        assertEquals(View.VISIBLE, progress.visibility)

        // A false result must leave the spinner showing and the list hidden, as if setup were
        // still pending.
        host.setupSuccess.value = false
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(View.INVISIBLE, list.visibility)

        host.setupSuccess.value = true
        // Idling runs whatever the fragment posted after setup succeeded before the visibilities
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.INVISIBLE, progress.visibility)
        assertEquals(View.VISIBLE, list.visibility)
        // The RecyclerView creates no view holders until it is measured and laid out; without this
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        fun row(position: Int, id: Int) =
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()
        // Coffee was bought at time 300 and Donate at 100, so Coffee comes first; its state 4
        // reads as Pending, and the first row's index shows 1, counting from one.
        assertEquals(listOf("Coffee", "Donate"), listOf(row(0, R.id.tvName), row(1, R.id.tvName)))
        assertEquals(listOf("Pending", "Purchased"), listOf(row(0, R.id.tvStatus), row(1, R.id.tvStatus)))
        assertEquals("1", row(0, R.id.tvIndex))
    }
}
