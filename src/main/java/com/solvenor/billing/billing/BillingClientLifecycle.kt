/*
 * Wraps the Play Billing client in one app-wide object that follows an Android lifecycle and
 * publishes billing state through LiveData and SingleLiveEvent fields. On create it builds a
 * BillingClient and schedules a connection, retrying on disconnect with a doubling delay. When
 * setup succeeds it fetches in-app and subscription purchases together, sorts them by state,
 * acknowledges the purchased ones in order, and writes the outcome to BillingCache and the
 * observable fields. Store-driven purchase updates take the same path but merge into the cache
 * instead of replacing it. Methods that use billingClient with !! need create() to have run first.
 */
package com.solvenor.billing.billing

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.FeatureType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchaseState
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.solvenor.billing.BillingCache
import com.solvenor.billing.SingleLiveEvent

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap

import kotlin.math.min

/**
 * Holds the Application rather than an Activity, and the companion keeps a single instance once
 * one is created.
 */
@SuppressLint("StaticFieldLeak")
class BillingClientLifecycle(val app: Application) : LifecycleObserver,
    PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * BillingClient can only be used once.
     * So we should recreate BillingClient if needed.
     */
    private var billingClient: BillingClient? = null

    /**
     * Event posted when the list of valid (purchased and acknowledged) purchases changes.
     */

    var validPurchaseUpdateEvent = SingleLiveEvent<List<Purchase>>()

    /**
     * Posted after the initial purchase query and after each store purchase update, whether
     * processing succeeded or failed, with the raw result and list.
     */
    val onPurchaseUpdateEvent = SingleLiveEvent<PurchaseUpdateResponse>()
    /**
     * Holds the acknowledged purchases, and is posted to only when the new set differs by order id
     * from the current value.
     */
    val validPurchases = MutableLiveData<List<Purchase>>()
    /**
     * Set to true when setup fails or when the first purchase query finishes either way; nothing
     * in this class sets it back to false.
     */
    var isBillingSetupFinish = false
    /**
     * Mirrors the pending purchases kept in BillingCache after each round of processing.
     */
    val pendingPurchase = MutableLiveData<List<Purchase>>()
    val onBillingSetupFinished = SingleLiveEvent<BillingResult>()
    val onBillingServiceDisconnect = SingleLiveEvent<Void?>()
    val onBillingServiceConnected = SingleLiveEvent<Void?>()
    /**
     * Becomes false when setup returns a non-OK code and true again once a purchase query
     * finishes.
     */
    var isBillingSupport = true
        private set
    /**
     * Stays -1 until the first setup callback stores the response code.
     */
    var billingSetupCode = -1
        private set
    /**
     * Holds the SKU query subscriptions so that destroy() can dispose them.
     */
    val compositeDisposable = CompositeDisposable()
    /**
     * Maps each SKU id to its details, replaced as a whole on each querySkuDetails run.
     */
    val skusWithSkuDetails = MutableLiveData<Map<String, SkuDetails>>()

    /**
     * Acknowledges the given purchases one after another and keeps those that succeed. A full
     * refresh replaces the cached purchases, while an update merges into them. For example, with
     * three purchases where the second fails on every attempt, the first and third are kept and
     * the completable still completes.
     */
    private fun acknowledgeNonConsumablePurchases(
        nonConsumablePurchase: List<Purchase>,
        pending: Boolean
    ): Completable {
        // Shadows the LiveData field of the same name, which this method reaches through
        // this@BillingClientLifecycle.
        val validPurchases = mutableListOf<Purchase>()
        val ackSingles = mutableListOf<Single<Purchase>>()
        for (purchase in nonConsumablePurchase) {
            ackSingles.add(acknowledgePurchase(purchase))
        }
        // concat subscribes to one Single at a time, so acknowledge calls run in order. retry(2)
        // resubscribes a failing Single up to two more times, for three attempts in all.
        // onErrorResumeWith(empty) then turns a final failure into no element, so the chain never
        // errors.
        return Observable.concat(ackSingles.map { it.toObservable().retry(2).onErrorResumeWith(Observable.empty()) })
            .doOnNext { purchase: Purchase -> validPurchases.add(purchase) }
            .doOnError { e: Throwable -> "onError: ${e.message}" }
            .doOnComplete {
                // Full refresh: the cache keeps exactly this batch of acknowledged purchases.
                if (!pending) {
                    BillingCache.getInstance() // clear all purchase
                        .setPurchases(validPurchases)
                    //send event after process all purchase
                    if (!purchaseEquals(this@BillingClientLifecycle.validPurchases.value, validPurchases)
                    ) {
                        // postValue hands the value to the main thread, so observers may see it
                        // after this method returns.
                        this@BillingClientLifecycle.validPurchases.postValue(
                            validPurchases
                        )
                        validPurchaseUpdateEvent.postValue(validPurchases)
                    }
                } else {
                    // Update path: new acknowledged purchases are added to the cached ones. The
                    // comparison is made against this batch alone, but observers receive the
                    // cache's merged list.
                    BillingCache.getInstance() // merger with exist
                        .addPurchase(validPurchases)
                    if (!purchaseEquals(this@BillingClientLifecycle.validPurchases.value, validPurchases)
                    ) {
                        this@BillingClientLifecycle.validPurchases.postValue(
                            BillingCache.getInstance().purchase
                        )
                        validPurchaseUpdateEvent.postValue(
                            BillingCache.getInstance().purchase
                        )
                    }
                }
            }
            .ignoreElements()
    }

    /**
     * Acknowledge a purchase.
     *
     * @param purchase Purchase to acknowledge.
     * @return Purchase that has been acknowledged.
     */
    private fun acknowledgePurchase(
        purchase: Purchase
    ): Single<Purchase> {
        // A purchase that is already acknowledged succeeds at once with no call to the client.
        // Otherwise the response code decides success, and a failure carries "code: debugMessage"
        // as its message.
        return Single.create { emitter ->
            if (purchase.isAcknowledged) {
                emitter.onSuccess(purchase)
            } else {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

                billingClient!!.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    if (billingResult.responseCode == BillingResponseCode.OK) {
                        emitter.onSuccess(purchase)
                    } else {
                        emitter.onError(Throwable("${billingResult.responseCode}: ${billingResult.debugMessage}"))
                    }
                }
            }
        }
    }


    /**
     * Runs when the observed lifecycle is destroyed. After dispose(), anything later added to the
     * CompositeDisposable is disposed immediately.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        compositeDisposable.dispose()

        // The connection is ended only while it is ready; this needs billingClient to have been
        // built by create().
        if (billingClient!!.isReady) {
            billingClient!!.endConnection()
        }
    }


    /**
     * Starts at one second, doubles on each connect attempt up to fifteen minutes, and returns to
     * one second after a successful setup.
     */
    private var reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS

    /**
     * Starts the connection after a delay that doubles on each call,
     * up to [RECONNECT_TIMER_MAX_TIME_MILLISECONDS].
     */
    fun connectToPlayBillingService() {
        // Uses the delay from before doubling. Successive calls wait 1 s, 2 s, 4 s and so on up to
        // 512 s, and then 900 s on every later call.
        handler.postDelayed({
            // Checked when the posted task runs rather than when it is posted, so an attempt is
            // skipped if an earlier one has already connected.
            if (billingClient != null && !billingClient!!.isReady) {
                billingClient?.startConnection(this@BillingClientLifecycle)
            }
        }, reconnectMilliseconds)
        reconnectMilliseconds = min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS)
    }

    /**
     * Registers this object as the purchase listener, so onPurchasesUpdated receives purchase
     * updates. The first connection attempt follows after the current delay.
     */
    private fun instantiateAndConnectToPlayBillingService() {
        billingClient = BillingClient.newBuilder(app)
            .enablePendingPurchases()
            .setListener(this).build()
        connectToPlayBillingService()
    }

    /**
     * Sorts the purchases into purchased, pending and unspecified ones, caches the
     * pending and unspecified ones and acknowledges the purchased ones.
     */
    private fun processPurchases(purchasesList: List<Purchase>, pending: Boolean): Completable {
        // A full refresh clears the cached pending and unspecified purchases first; during updates
        // they build up across calls. For example, A PURCHASED, B PENDING and C in any other state
        // results in A being acknowledged, B cached as pending and C cached as unspecified.
        if (!pending) {
            BillingCache.getInstance().clearPendingPurchase()
            BillingCache.getInstance().clearUnspecifiedPurchase()
        }
        val validPurchases: MutableList<Purchase> = ArrayList()
        val pendingPurchases: MutableList<Purchase> = ArrayList()

        for (purchase in purchasesList) {
            when (purchase.purchaseState) {
                PurchaseState.PURCHASED -> {
                    validPurchases.add(purchase)
                }
                PurchaseState.PENDING -> {
                    pendingPurchases.add(purchase)
                    BillingCache.getInstance().addPendingPurchase(purchase)
                }
                else -> {
                    BillingCache.getInstance().addUnspecifiedPurchase(purchase)
                }
            }
        }
        // Posts the cache's whole pending list, which in the update path can include entries from
        // earlier calls.
        pendingPurchase.postValue(BillingCache.getInstance().pendingPurchase)
        return acknowledgeNonConsumablePurchases(validPurchases, pending)
    }

    /**
     * Compares two purchase lists regardless of order, sorting both by order id.
     */
    private fun purchaseEquals(old: List<Purchase>?, list: List<Purchase>?): Boolean {
        // Two nulls are equal and a single null is not. Otherwise both lists are sorted by orderId
        // and compared element by element, so [B, A] equals [A, B].
        if (old == null && list == null) {
            return true
        }
        if (old == null) {
            return false
        }
        if (list == null) {
            return false
        }
        return old.sortedBy { it.orderId } == list.sortedBy { it.orderId }
    }

    /**
     * Calls the billing client functions to query sku details for both the inapp and subscription SKUs.
     * SKU details are useful for displaying item names and price lists to the user, and are required to
     * make a purchase.
     */
    private fun querySkuDetailsForOneTimeProducts(ids: List<String>): Single<List<SkuDetails>> {
        // A null list with an OK code is treated as an empty success.
        return Single.create { emitter ->
            querySkuDetailsAsync(ids, BillingClient.SkuType.INAPP) { billingResult, skuDetailsList ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    emitter.onSuccess(skuDetailsList ?: ArrayList())
                } else {
                    emitter.onError(Throwable("${billingResult.responseCode}: ${billingResult.debugMessage}"))
                }
            }
        }
    }

    /**
     * Same as the one-time query, but for the subscription SKU type.
     */
    private fun querySkuDetailsForSubscriptionProducts(ids: List<String>): Single<List<SkuDetails>> {
        return Single.create { emitter ->
            querySkuDetailsAsync(ids, BillingClient.SkuType.SUBS) { billingResult, skuDetailsList ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    emitter.onSuccess(skuDetailsList ?: ArrayList())
                } else {
                    emitter.onError(Throwable("${billingResult.responseCode}: ${billingResult.debugMessage}"))
                }
            }
        }
    }

    /**
     * Builds the query parameters for a single SKU type and passes the callback straight to the
     * client.
     */
    private fun querySkuDetailsAsync(
        skus: List<String>,
        skuType: String,
        listener: SkuDetailsResponseListener
    ) {
        val params = SkuDetailsParams.newBuilder()
            .setType(skuType)
            .setSkusList(skus).build()
        billingClient!!.querySkuDetailsAsync(params, listener)
    }

    /**
     * Always succeeds with the pair, whatever the response code. If billingClient is null, no
     * query runs and this Single never emits.
     */
    fun queryType(type: String): Single<Pair<BillingResult, List<Purchase>>> {
        return Single.create { emitter ->
            billingClient?.queryPurchasesAsync(type) { result, purchases ->
                emitter.onSuccess(Pair(result, purchases))
            }
        }
    }

    /**
     * Starts both purchase queries and combines them once each has emitted.
     */
    private fun zipPurchase(): Single<Pair<BillingResult, List<Purchase>>> {
        val inAppPurchase = queryType(BillingClient.SkuType.INAPP)
        val subscription = queryType(BillingClient.SkuType.SUBS)
        return Single.zip(inAppPurchase, subscription, BiFunction { inAppList, subscriptionList ->
            createList(inAppList, subscriptionList)
        })
    }

    /**
     * Puts in-app purchases first and subscription purchases after them. Only the subscription
     * query's BillingResult is kept, so an in-app error code does not appear in the returned
     * result.
     */
    fun createList(
        inAppList: Pair<BillingResult, List<Purchase>>,
        subscriptionList: Pair<BillingResult, List<Purchase>>
    ): Pair<BillingResult, List<Purchase>> {
        val purchases = mutableListOf<Purchase>()
        purchases.addAll(inAppList.second)
        purchases.addAll(subscriptionList.second)
        return Pair(subscriptionList.first, purchases)
    }


    /**
     * Notifies observers, then schedules a reconnect at the current backoff delay.
     */
    override fun onBillingServiceDisconnected() {
        onBillingServiceDisconnect.backgroundCall()
        connectToPlayBillingService()
    }

    /**
     * On OK, resets the backoff and defers the setup-finished signals to queryPurchase. Any other
     * code marks billing as unsupported and posts the result right away, and no reconnect is
     * scheduled here.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        billingSetupCode = responseCode
        if (responseCode == BillingResponseCode.OK) {
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS
            /**
             * The billing client is ready. You can query purchases here.
             * This doesn't mean that your app is set up for purchases.
             */
            queryPurchase()

        } else {
            isBillingSupport = false

            onBillingSetupFinished.postValue(billingResult)
            isBillingSetupFinish = true
        }
    }

    /**
     * A non-null list with OK is processed as an update (pending=true), and the event is posted
     * after processing, whether it completes or errors. A null list or a non-OK code, such as a
     * user cancellation, is posted without processing.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {

        /**
         * See #processPurchases(List) for logic of handling individual purchases
         */

        if (billingResult.responseCode == BillingResponseCode.OK) {
            if (purchases == null) {
                onPurchaseUpdateEvent.postValue(PurchaseUpdateResponse(billingResult, purchases))
            } else {
                processPurchases(purchases, true).subscribe(object : CompletableObserver {
                    override fun onSubscribe(d: Disposable?) {

                    }

                    override fun onComplete() {
                        onPurchaseUpdateEvent.postValue(PurchaseUpdateResponse(billingResult, purchases))
                    }

                    override fun onError(e: Throwable?) {
                        onPurchaseUpdateEvent.postValue(PurchaseUpdateResponse(billingResult, purchases))
                    }

                })
            }
        } else {
            onPurchaseUpdateEvent.postValue(PurchaseUpdateResponse(billingResult, purchases))
        }
    }

    /**
     * When the client is not ready this logs and still calls launchBillingFlow, which returns the
     * client's own result.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!billingClient!!.isReady) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready")
        }
        return billingClient!!.launchBillingFlow(activity, params)
    }

    /**
     * Succeeds with the first returned detail and adds it to BillingCache. A null or empty list
     * with an OK code is reported as an error.
     */
    fun querySkuDetail(
        sku: String,
        skuType: String
    ): Single<SkuDetails> {
        return Single.create { emitter ->
            val params = SkuDetailsParams.newBuilder()
                .setType(skuType)
                .setSkusList(listOf(sku)).build()
            billingClient!!.querySkuDetailsAsync(params) { billingResult, skuDetailList ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    if (skuDetailList != null && skuDetailList.isNotEmpty()) {
                        emitter.onSuccess(skuDetailList[0])
                        // cache sku detail info
                        BillingCache.getInstance().addSkuDetail(skuDetailList[0])
                    } else {
                        emitter.onError(Throwable("${billingResult.responseCode}: ${billingResult.debugMessage}"))
                    }

                } else {
                    emitter.onError(Throwable("${billingResult.responseCode}: ${billingResult.debugMessage}"))
                }
            }
        }

    }

    /**
     * An empty list is a success, while a null list is an error. Successful results are added to
     * BillingCache.
     */
    fun querySkuDetail(
        skus: List<String>,
        skuType: String
    ): Single<List<SkuDetails>> {
        return Single.create { emitter ->
            val params = SkuDetailsParams.newBuilder()
                .setType(skuType)
                .setSkusList(skus)
                .build()
            billingClient!!.querySkuDetailsAsync(params) { billingResult, skuDetailList ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    if (skuDetailList == null) {
                        emitter.onError(Throwable("null sku detail"))
                    } else {
                        emitter.onSuccess(skuDetailList)
                        // cache sku detail info
                        BillingCache.getInstance().addSkuDetail(skuDetailList)
                    }

                } else {
                    emitter.onError(Throwable("${billingResult.responseCode}: ${billingResult.debugMessage}"))
                }
            }
        }
    }

    /**
     * Runs when the observed lifecycle is created, which makes billingClient available to the
     * other methods.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        // Create a new BillingClient in onCreate().
        // Since the BillingClient can only be used once, we need to create a new instance
        // after ending the previous connection to the Google Play Store in onDestroy().
        instantiateAndConnectToPlayBillingService()
    }

    /**
     * Returns true only for an OK result. A null client gives a null code, which falls to the
     * logging branch and returns false. SERVICE_DISCONNECTED also schedules a reconnect.
     */
    fun isSubscriptionSupported(): Boolean {
        val billingResult = billingClient?.isFeatureSupported(FeatureType.SUBSCRIPTIONS)
        var succeeded = false
        when (billingResult?.responseCode) {
            BillingResponseCode.SERVICE_DISCONNECTED -> connectToPlayBillingService()
            BillingResponseCode.OK -> succeeded = true
            else -> Log.w(TAG, "isSubscriptionSupported() error: ${billingResult?.debugMessage}")
        }
        return succeeded
    }


    /**
     * Consumes every purchase in [validPurchases].
     */
    fun consumeAllPurchaseProduct(): Completable {
        // Reads the current validPurchases value and starts one consume call per purchase. It
        // completes at once, without waiting for those results, and completes as well when the
        // value is null or empty.
        return Completable.create { emitter ->
            val purchases = validPurchases.value
            purchases?.forEach {
                val consumeParams =
                    ConsumeParams.newBuilder()
                        .setPurchaseToken(it.purchaseToken)
                        .build()
                billingClient?.consumeAsync(consumeParams) { _, _ -> }
            }
            emitter.onComplete()
        }
    }

    /**
     * Processes the combined purchases as a full refresh (pending=false). When processing ends, by
     * completion or error, it posts the connected, purchase-update and setup-finished events with
     * the subscription query's result. A failed combined query posts an ERROR result instead.
     */
    fun queryPurchase() {

        zipPurchase().subscribe(object : SingleObserver<Pair<BillingResult, List<Purchase>>> {
            override fun onSubscribe(d: Disposable?) {

            }

            override fun onSuccess(purchases: Pair<BillingResult, List<Purchase>>) {
                val result = purchases.first
                val list = purchases.second
                processPurchases(list, false).subscribe(object : CompletableObserver {
                    override fun onSubscribe(d: Disposable?) {
                    }
                    override fun onComplete() {
                        onBillingServiceConnected.backgroundCall()
                        isBillingSupport = true
                        onPurchaseUpdateEvent.postValue(PurchaseUpdateResponse(result, list))
                        onBillingSetupFinished.postValue(result)
                        isBillingSetupFinish = true
                    }

                    override fun onError(e: Throwable?) {
                        onBillingServiceConnected.backgroundCall()
                        isBillingSupport = true
                        onPurchaseUpdateEvent.postValue(PurchaseUpdateResponse(result, list))
                        onBillingSetupFinished.postValue(result)
                        isBillingSetupFinish = true
                    }
                })
            }

            override fun onError(e: Throwable?) {
                // Handle failure
                val result = BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                    .build()
                onBillingServiceConnected.backgroundCall()
                isBillingSupport = true
                onBillingSetupFinished.postValue(result)
                isBillingSetupFinish = true
            }

        })
    }

    /**
     * Queries both SKU types at once and publishes every detail that comes back, keyed by SKU id.
     * If two entries share an id, the later one replaces the earlier one.
     */
    fun querySkuDetails(
        oneTimeProducts: List<String>,
        subscriptionProducts: List<String>
    ): Completable {
        return Completable.create { emitter: CompletableEmitter ->
            val totalSkuDetails: MutableList<SkuDetails> = ArrayList()
            // mergeDelayError lets one query finish even if the other fails, and reports the error
            // after both have ended.
            Observable.mergeDelayError(
                querySkuDetailsForOneTimeProducts(oneTimeProducts).toObservable(),
                querySkuDetailsForSubscriptionProducts(subscriptionProducts).toObservable(),
            ).doOnSubscribe { disposable: Disposable -> compositeDisposable.add(disposable) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(object : Observer<List<SkuDetails>> {
                    override fun onSubscribe(d: Disposable?) {

                    }

                    override fun onNext(skuDetails: List<SkuDetails>) {
                        totalSkuDetails.addAll(skuDetails)
                    }

                    // Partial results are still posted and cached before the error is passed on.
                    override fun onError(e: Throwable) {
                        // Keeps the SkuDetails loaded so far, even on error
                        val skuDetailsMap = HashMap<String, SkuDetails>()
                        for (skuDetail in totalSkuDetails) {
                            skuDetailsMap[skuDetail.sku] = skuDetail
                        }
                        skusWithSkuDetails.postValue(skuDetailsMap)
                        BillingCache.getInstance().addSkuDetail(totalSkuDetails) // cache sku detail info
                        emitter.onError(e)
                    }

                    override fun onComplete() {
                        // Caches the SkuDetails
                        val skuDetailsMap = HashMap<String, SkuDetails>()
                        for (skuDetail in totalSkuDetails) {
                            skuDetailsMap[skuDetail.sku] = skuDetail
                        }
                        skusWithSkuDetails.postValue(skuDetailsMap)
                        BillingCache.getInstance().addSkuDetail(totalSkuDetails) // cache sku detail info
                        emitter.onComplete()
                    }
                })
        }
    }

    companion object {
        private const val TAG = "BillingLifecycle"

        /**
         * One second, the first reconnect delay.
         */
        private const val RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L

        /**
         * The maximum delay between connection retries to the Google Play Store.
         */
        private const val RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15L *60L * 1000L
        /**
         * Tied to the main looper, so reconnect attempts start on the main thread.
         */
        private val handler = Handler(Looper.getMainLooper())

        // For Singleton instantiation
        @Volatile
        private var instance: BillingClientLifecycle? = null

        /**
         * Uses double-checked locking on a volatile field. The app argument takes effect only on
         * the first call, and later calls return the same instance.
         */
        @JvmStatic
        fun getInstance(app: Application): BillingClientLifecycle {
            return instance ?: synchronized(BillingClientLifecycle::class.java) {
                if (instance == null) {
                    instance = BillingClientLifecycle(app)
                }
                instance!!
            }
        }
    }

}
