/*
 * Shows the user's purchases with their SKU details once the host reports billing setup success,
 * and offers a button to the Play Store subscription page. The host context must implement
 * PurchaseManagerFragmentListener; otherwise onAttach leaves the listener null, no observer is
 * registered, and the spinner stays up. On a true setup value the cached purchases are merged and
 * sorted, and their first SKUs are split into subscription and in-app lists. Details are queried
 * for subscriptions first and in-app second, and the combined result goes to the adapter. Pending
 * queries are cleared in onDestroyView.
 */
package com.solvenor.billing.purchaseManager

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.solvenor.billing.BillingCache
import com.solvenor.billing.SingleLiveEvent
import com.solvenor.billinglibrary.R
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * A simple [Fragment] subclass.
 * Use the [PurchaseManagerFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PurchaseManagerFragment : Fragment() {
    val PLAY_STORE_SUBSCRIPTION_URL =
        "https://play.google.com/store/account/subscriptions"
    /**
     * Set only when the hosting context implements the listener; while null, onViewCreated
     * registers no observer.
     */
    private var listener: PurchaseManagerFragmentListener? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var rvPurchase: RecyclerView
    private lateinit var purchaseAdapter: PurchaseManagerAdapter
    /**
     * Holds the SKU detail queries started by the setup observer.
     */
    private val disposables = CompositeDisposable()

    companion object {
        // Sets no arguments; the fragment gets everything it needs from its host listener.
        fun newInstance() =
            PurchaseManagerFragment().apply {
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PurchaseManagerFragmentListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_purchase_manager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        listener?.apply {
            // Observed with the view's lifecycle owner, so updates stop with the view; each true
            // value starts a new merge and query pass.
            this.isBillingSetupSuccess().observe(viewLifecycleOwner, Observer {
                if (it) {
                    /**
                     * sort all purchase so the most recent purchases will be at the top
                     */
                    val purchaseList = mutableListOf<Purchase>().apply {
                        // The three cached groups are concatenated without removing duplicates;
                        // for purchaseTime values 100, 300, 200 the sorted order is 300, 200, 100.
                        addAll(BillingCache.getInstance().purchase)
                        addAll(BillingCache.getInstance().pendingPurchase)
                        addAll(BillingCache.getInstance().unspecifiedPurchase)
                    }.sortedByDescending {
                        it.purchaseTime
                    }

                    /**
                     * Retrieve SKU details depends on it is subscription or not
                     */
                    val subsPurchase =
                        purchaseList.filter { getSubscriptionSkus().contains(it.skus[0]) }
                            .map { it.skus[0] }
                    // Only the first SKU of each purchase is classified and queried, so every
                    // purchase needs at least one SKU; any purchase whose first SKU is not a
                    // subscription goes to in-app. Example: subscription SKUs [a] and first SKUs a
                    // and b give subs [a] and in-app [b].
                    val inAppPurchase = purchaseList.filter { !subsPurchase.contains(it.skus[0]) }
                        .map { it.skus[0] }
                    // Filled in two steps, subscription details first and in-app details second,
                    // and read by both onSuccess and onError.
                    val skuDetailList = mutableListOf<SkuDetails>()

                    // The in-app query starts only after the subscription Single succeeds; if the
                    // subscription query fails, flatMap is skipped and onError runs with
                    // skuDetailList still empty.
                    listener!!.getSkuDetails(subsPurchase, BillingClient.SkuType.SUBS)
                        .flatMap {
                            it?.let { skuDetailList.addAll(it) }
                            listener?.getSkuDetails(inAppPurchase, BillingClient.SkuType.INAPP)
                        }
                        .subscribe(object : SingleObserver<List<SkuDetails>> {
                            // Disposed with the view, so a query still running then updates
                            // nothing and holds nothing.
                            override fun onSubscribe(d: Disposable?) {
                                d?.let { disposables.add(it) }
                            }

                            // t is the in-app result; the adapter then receives the purchases and
                            // all collected details in one update.
                            override fun onSuccess(t: List<SkuDetails>?) {
                                t?.let { skuDetailList.addAll(t) }
                                purchaseAdapter.purchaseList = purchaseList
                                purchaseAdapter.skuDetails = skuDetailList
                                purchaseAdapter.notifyDataSetChanged()
                                rvPurchase.visibility = View.VISIBLE
                                progressBar.visibility = View.INVISIBLE
                            }

                            // A failure still shows the purchases with whatever details were
                            // collected before it: after a subscription success and an in-app
                            // failure, in-app rows have no name, price or type.
                            override fun onError(e: Throwable?) {
                                purchaseAdapter.purchaseList = purchaseList
                                purchaseAdapter.skuDetails = skuDetailList
                                purchaseAdapter.notifyDataSetChanged()
                                rvPurchase.visibility = View.VISIBLE
                                progressBar.visibility = View.INVISIBLE
                            }

                        })
                } else {
                    // A false value shows the spinner and hides the list again.
                    rvPurchase.visibility = View.INVISIBLE
                    progressBar.visibility = View.VISIBLE
                }
            })
        }
    }

    override fun onDestroyView() {
        // clear, unlike dispose, keeps the container usable for the queries of a later view
        // created by this same fragment.
        disposables.clear()
        super.onDestroyView()
    }

    private fun init() {

    }

    /**
     * Initialize view
     */
    private fun initView(view: View) {
        // Runs for every new view, so each view gets a fresh, empty adapter that fills only after
        // a true setup event.
        rvPurchase = view.findViewById(R.id.rvPurchase)
        rvPurchase.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        purchaseAdapter = PurchaseManagerAdapter()
        rvPurchase.adapter = purchaseAdapter
        progressBar = view.findViewById(R.id.progress_bar)

        rvPurchase.visibility = View.INVISIBLE
        progressBar.visibility = View.VISIBLE

        // Opens the subscription page through an ACTION_VIEW intent, leaving the choice of app to
        // the system.
        view.findViewById<Button>(R.id.btnOpenGooglePlay).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(PLAY_STORE_SUBSCRIPTION_URL)
            })
        }
    }

    /**
     * Must be implemented by the host context for onAttach to pick it up; it supplies the
     * subscription SKU list, the setup flag and the SKU detail queries.
     */
    interface PurchaseManagerFragmentListener {
        fun getSubscriptionSkus(): List<String>
        fun isBillingSetupSuccess(): SingleLiveEvent<Boolean>
        /**
         * This fragment passes BillingClient.SkuType.SUBS or BillingClient.SkuType.INAPP as
         * skuType, one call each.
         */
        fun getSkuDetails(sku: List<String>, skuType: String): Single<List<SkuDetails>>
    }
}
