/*
 * Connects one activity's lifecycle to a BillingClientLifecycle and reports billing events through
 * a callback interface. On ON_CREATE it builds the client, registers it on the same lifecycle,
 * exposes the client's LiveData and observes its events. When setup reports OK it queries SKU
 * details for the callback's lists before reporting setup success. ON_RESUME re-queries purchases,
 * and ON_DESTROY destroys the client. Each public method reads the lateinit client, so it throws
 * if called before ON_CREATE has run.
 */
package com.solvenor.billing.billing

import android.app.Activity
import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

// each activity has a unique BillingActivityLifeCycle.
// a BillingClientLifecycle initialized in this class.

class BillingActivityLifeCycle(private val activity: Activity, private val application: Application) : LifecycleObserver {
    private lateinit var lifecycleOwner: LifecycleOwner
    private lateinit var billingClientLifecycle: BillingClientLifecycle
    /**
     * When this is null, setup, connection and purchase events are dropped without notice.
     */
    var billingActivityLifecycleCallback: BillingActivityLifecycleCallback? = null

    /**
     * These stay null until onInit points them at the client's own LiveData instances.
     */
    var purchases: MutableLiveData<List<Purchase>>? = null
    var pendingPurchase: LiveData<List<Purchase>>? = null
    var skusWithSkuDetails: MutableLiveData<Map<String, SkuDetails>>? = null


    /**
     * Setup counts as successful only after the SKU details query completes, so a client that
     * connects but fails that query is reported as failed.
     */
    private fun onBillingInitialized(code: Int, message: String) {
        if (code == BillingClient.BillingResponseCode.OK) {
            val inAppSkuList: List<String>?
            val subscriptionSkuList: List<String>?
            inAppSkuList = billingActivityLifecycleCallback?.getInAppSkuList() ?: mutableListOf()
            subscriptionSkuList = billingActivityLifecycleCallback?.getSubscriptionSkuList() ?: mutableListOf()

            billingClientLifecycle.querySkuDetails(inAppSkuList, subscriptionSkuList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CompletableObserver {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onComplete() {
                        // QuerySkuDetails successfully
                        billingActivityLifecycleCallback?.onBillingSetupSuccess()
                    }
                    // The failure reports the setup code and message, which were OK, rather than
                    // the query's own error.
                    override fun onError(e: Throwable) {
                        // QuerySkuDetails failed
                        billingActivityLifecycleCallback?.onBillingSetupFailed(code, message)
                    }
                })
        } else {
            billingActivityLifecycleCallback?.onBillingSetupFailed(code, message)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun onCreate(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
        // onInit must run first because the observers registered next read the client it creates.
        onInit(lifecycleOwner)
        onInitObserver()

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
            // Purchases are queried only after setup has finished, so a resume that happens during
            // connection does not query them.
            if (billingClientLifecycle.isBillingSupport) {
                if (billingClientLifecycle.isBillingSetupFinish) {
                    billingClientLifecycle.queryPurchase()
                }
            }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        this.billingClientLifecycle.destroy()
    }

    private fun onInit(lifecycleOwner: LifecycleOwner) {
        this.billingClientLifecycle = BillingClientLifecycle(application)
        // The client observes the same lifecycle, so it receives the owner's lifecycle events
        // alongside this class.
        lifecycleOwner.lifecycle.addObserver(billingClientLifecycle)
        purchases = this.billingClientLifecycle.validPurchases
        pendingPurchase = this.billingClientLifecycle.pendingPurchase
        skusWithSkuDetails = this.billingClientLifecycle.skusWithSkuDetails
    }

    private fun onInitObserver() {
        // Every observer is bound to lifecycleOwner, so LiveData stops delivering to them once
        // that owner is destroyed.
        this.billingClientLifecycle.onPurchaseUpdateEvent.observe(lifecycleOwner, {
            this.onPurchaseUpdate(it.billingResult, it.purchase)
        })
        this.billingClientLifecycle.validPurchaseUpdateEvent.observe(lifecycleOwner, {
            // A null list is passed on as an empty list, so the callback never receives null.
            billingActivityLifecycleCallback?.onValidPurchaseUpdate(it ?: ArrayList())
        })
        this.billingClientLifecycle.onBillingSetupFinished.observe(lifecycleOwner, {
            this.onBillingInitialized(it.responseCode, it.debugMessage)
        })

        this.billingClientLifecycle.onBillingServiceConnected.observe(lifecycleOwner, {
            billingActivityLifecycleCallback?.onBillingServiceConnected()
        })

        this.billingClientLifecycle.onBillingServiceDisconnect.observe(lifecycleOwner, {
            billingActivityLifecycleCallback?.onBillingServiceDisconnected()
        })
    }

    /**
     * Holds the callback for a single purchase, set by purchase and consumed by onPurchaseUpdate.
     */
    private var mPurchaseResultCallback: PurchaseResultCallback? = null
    private fun onPurchaseUpdate(billingResult: BillingResult, purchases: List<Purchase>?) {
        mPurchaseResultCallback?.onPurchaseComplete(billingResult, purchases)
        // Clearing the callback makes it one-shot: later update events reach no callback until
        // purchase is called again.
        mPurchaseResultCallback = null
    }


    fun getSkuDetail(sku: String, skuType: String): Single<SkuDetails> {
        // Adding the subscription to the client's composite lets the client dispose it.
        return billingClientLifecycle.querySkuDetail(sku, skuType)
            .doOnSubscribe { billingClientLifecycle.compositeDisposable.add(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    interface PurchaseResultCallback {
        fun onPurchaseComplete(billingResult: BillingResult?, purchases: List<Purchase>?)
        fun onTrial()
    }

    fun getSkuDetail(skus: List<String>, skuType: String): Single<List<SkuDetails>> {
        return billingClientLifecycle.querySkuDetail(skus, skuType)
            .doOnSubscribe { billingClientLifecycle.compositeDisposable.add(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun isIabServiceAvailable(): Boolean {
        // Throws until setup has finished; after that, returns true only when the recorded setup
        // code is OK.
        if (!billingClientLifecycle.isBillingSetupFinish) {
            throw RuntimeException("Cannot call isIabServiceAvailable while Billing Client Initializer not finish!")
        }
        return billingClientLifecycle.billingSetupCode == BillingClient.BillingResponseCode.OK
    }

    fun isSubscriptionUpdateSupported(): Boolean {
        return this.billingClientLifecycle.isSubscriptionSupported()
    }

    fun purchase(skuDetails: SkuDetails, callback: PurchaseResultCallback?): BillingResult {
        val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        // The callback is stored before the flow launches, so the resulting update finds it. A
        // second call before that update replaces the first callback.
        mPurchaseResultCallback = callback
        return billingClientLifecycle.launchBillingFlow(activity, billingFlowParams)
    }

    fun consumeAllPurchaseProduct(): Completable {
        return this.billingClientLifecycle.consumeAllPurchaseProduct()
    }

    fun reConnectToBillingService() {
        // Starts a new connection, whose setup result again arrives through
        // onBillingSetupFinished.
        this.billingClientLifecycle.connectToPlayBillingService()
    }
}
