/*
 * A caller builds the manager, waits for onBillingReady, looks up products with querySkuDetails
 * and starts a purchase with launchBillingFlow. The purchase result comes back through
 * onPurchasesUpdated. getOwnedPurchaseList lets a coroutine read what the account already owns,
 * and disconnect ends the connection.
 */
package valneria.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Wraps the Play billing client for the VIP page: connects at once, reports onBillingReady, and hands
 * completed purchases (only those with an OK result) to the callback. A purchase grants nothing by
 * itself: the page has the backend check it first.
 */
class BillingManager(activity: Activity, private val callback: BillingCallback) : PurchasesUpdatedListener {

    interface BillingCallback {
        fun onBillingReady()
        fun onPurchasesUpdated(purchases: List<Purchase>?)
    }

    /**
     * The billing library refuses to build a client unless pending purchases are enabled.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(activity)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    init {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                log(TAG, "setup finished: " + billingResult.responseCode)
                // onBillingReady fires only after a successful setup. Any other code is just
                // logged, and a later disconnect is also only logged, with no reconnect.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    callback.onBillingReady()
                }
            }

            override fun onBillingServiceDisconnected() {
                log(TAG, "service disconnected")
            }
        })
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        log(TAG, "purchases updated: " + billingResult.responseCode + " " + billingResult.debugMessage)
        // A non-OK result, such as a cancelled or failed purchase, reaches the callback as null,
        // so the callback never receives purchases from a failed update.
        callback.onPurchasesUpdated(if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) purchases else null)
    }

    fun areSubscriptionsSupported2(): Boolean =
        billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode == BillingClient.BillingResponseCode.OK

    fun querySkuDetails(skuType: String, skus: ArrayList<String>, listener: (BillingResult, List<SkuDetails>?) -> Unit) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build()
        // The listener gets the library's answer with its result code; the list can be null when
        // the query fails.
        billingClient.querySkuDetailsAsync(params) { billingResult, list -> listener(billingResult, list) }
    }

    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        val result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build())
        log(TAG, "billing flow: " + result.responseCode)
    }

    /** The purchases the store account owns of this type, or null when the store did not answer OK. */
    suspend fun getOwnedPurchaseList(skuType: String): List<Purchase>? = suspendCancellableCoroutine { cont ->
        billingClient.queryPurchasesAsync(skuType) { billingResult, purchases ->
            cont.resume(if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) purchases else null)
        }
    }

    fun disconnect() {
        // After endConnection this client cannot be connected again; a new manager is needed.
        billingClient.endConnection()
    }

    companion object {
        private const val TAG = "BillingManager"
    }
}
