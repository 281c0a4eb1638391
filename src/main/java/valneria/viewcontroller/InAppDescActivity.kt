/*
 * Shows the VIP subscription screen and carries a subscription purchase from the billing
 * connection through to verification by the server. onCreate binds the layout, builds the
 * BillingManager and paints the VIP state. Once billing reports ready, the subscription SKUs are
 * queried into skuDetailsList, which reveals the buy buttons and is the only list purchaseSku
 * draws from. Purchases reported by the billing callback, or found again by the recheck button, go
 * to verifyPurchase, which posts them to CloudRepository and, on success, refreshes the
 * subscription before closing with RESULT_OK. Buying and rechecking first send a logged-out user
 * to LoginActivity, whose return refreshes the VIP text.
 */
package valneria.viewcontroller

import analytics.Analytics
import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import butterknife.ButterKnife
import butterknife.OnClick
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.gson.JsonObject
import com.lib.valneria.R
import valneria.billing.BillingManager
import valneria.billing.SubscriptionSkus
import valneria.helper.MemberHelper
import valneria.helper.cloud.CWCloudManager
import valneria.utils.DialogHelper
import valneria.utils.Logger
import valneria.utils.PrefUtils
import app.ui.bindings.VipBannerBinding
import dialog.PrivacyDialog
import kotlinx.coroutines.launch
import api.CloudRepository
import app.theme.BaseLockActivity
import app.theme.ThemeManager

class InAppDescActivity : BaseLockActivity() {
    lateinit var binding: VipBannerBinding
    /**
     * Matched in onActivityResult to recognise the return from LoginActivity.
     */
    private val loginRequestCode: Int = 10001
    /**
     * Assigned in setupBilling; onDestroy checks isInitialized before disconnecting it.
     */
    private lateinit var billingManager: BillingManager
    /**
     * Starts empty, so purchaseSku shows the not-found toast until querySkuDetails has stored a
     * successful result.
     */
    private var skuDetailsList: List<SkuDetails> = arrayListOf()

    private fun setupBilling() {
        binding.setDark(ThemeManager.isLightTheme())
        billingManager = BillingManager(this, object : BillingManager.BillingCallback {
            override fun onBillingReady() {
                // When subscriptions are unsupported, the screen closes before any SKU query runs.
                if (!billingManager.areSubscriptionsSupported2()) {
                    PrefUtils.showToast(this@InAppDescActivity, "此裝置不支援訂閱服務")
                    finish()
                    return
                }
                querySkuDetails {
                    Logger.log("querySubsSku done")
                }
            }

            override fun onPurchasesUpdated(purchases: List<Purchase>?) {
                // A null list is treated as empty, and with zero purchases maxByOrNull yields null
                // so nothing is verified; with purchase times 100 and 250, the purchase at 250 is
                // verified.
                val list = purchases ?: emptyList()
                if (list.size == 1) {
                    verifyPurchase(list[0])
                } else {
                    // several purchases: verify the most recent one
                    list.maxByOrNull { it.purchaseTime }?.let { verifyPurchase(it) }
                }
            }
        })
    }

    private fun querySkuDetails(then: Runnable?) {
        val activity = this
        // The SKU collection is copied into a java.util.ArrayList to match the BillingManager
        // call.
        billingManager.querySkuDetails(BillingClient.SkuType.SUBS, java.util.ArrayList(SubscriptionSkus.getSkus(BillingClient.SkuType.SUBS))) { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // A null list on an OK result becomes empty, which leaves both buttons untouched
                // and gives purchaseSku nothing to match.
                skuDetailsList = list ?: emptyList()
                for (skuDetails in skuDetailsList) {
                    if (skuDetails.sku == "valneria_vip_monthly") {
                        setMonthlyButtonVisibility(View.VISIBLE)
                    }
                    if (skuDetails.sku == "valneria_group_vip_monthly") {
                        setGroupButtonVisibility(View.VISIBLE)
                    }
                }
                // The callback runs only on an OK result; a failure shows a toast instead.
                if (then != null) {
                    then.run()
                }
            } else {
                PrefUtils.showToast(activity, "暫時查詢不到訂閱項目，請稍後重試")
            }
            // This runs after both branches, so the privacy text follows the VIP flag even when
            // the query failed.
            if (MemberHelper.isVip()) {
                binding.privacyText.visibility = View.GONE
            } else {
                binding.privacyText.visibility = View.VISIBLE
            }
        }
    }

    fun updateVipUi() {
        // OR-ing keeps the existing paint flags and adds underline, so calling this again changes
        // nothing.
        binding.subtitleText.paintFlags = binding.subtitleText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // VIP users lose both purchase buttons and see the purchase notice in titleText; non-VIP
        // users keep whatever button visibility querySkuDetails set.
        if (MemberHelper.isVip()) {
            binding.setTitle("已是VIP會員")
            binding.buyButton.visibility = View.GONE
            binding.btnPromo.visibility = View.GONE
            val notice = "《購買須知》\n" +
                    "*購買產品後，將開始訂閱此軟體，產品到期前一天Play商店將會自動扣款且續訂本產品。\n" +
                    "*若要更換購買方案，請先取消上一筆訂閱，再進行購買\n" +
                    "*若要取消自動訂閱，可在訂閱後利用 [ Play商店 ] 中 [ 帳戶] -> [ 訂閱 ] 取消自動訂閱"
            binding.titleText.text = notice
        } else {
            binding.setTitle("升級成為VIP會員")
        }
    }

    fun purchaseSku(sku: String) {
        // ensureLoggedIn returns true when it has just opened the login screen, so the purchase
        // stops here and the user must tap again after logging in.
        if (ensureLoggedIn()) return
        var found = false
        // Every entry with a matching id launches the billing flow; found only decides whether the
        // not-found toast appears.
        for (skuDetails in skuDetailsList) {
            if (skuDetails.sku == sku) {
                found = true
                billingManager.launchBillingFlow(this, skuDetails)
            }
        }
        if (!found) PrefUtils.showToast(this, "目前找不到訂閱項目，請稍後重試")
    }

    fun ensureLoggedIn(): Boolean {
        val needLogin = !MemberHelper.isLoggedIn()
        if (needLogin) {
            startActivityForResult(Intent(this, LoginActivity::class.java), loginRequestCode)
        }
        return needLogin
    }

    fun verifyPurchase(purchase: Purchase) {
        val activity = this
        // Only the first product id of the purchase is sent.
        val productId = purchase.skus[0]
        // A missing cloud token is sent as an empty string rather than stopping the request.
        val accessToken: String = CWCloudManager.getToken(activity) ?: ""
        val params = HashMap<String, String>()
        params["packageName"] = getPackageName()
        params["product_id"] = productId
        params["access_token"] = accessToken
        params["os"] = "android"
        params["data"] = purchase.originalJson
        Logger.log("訂閱內容：" + purchase.originalJson)
        CloudRepository.getInstance().checkAppBuy(params, { result ->
            if (result["statusCode"].asInt == 200) {
                PrefUtils.showToast(activity, "訂閱成功")
                // The success dialog and the RESULT_OK close happen only when subscribeContent
                // reports true; otherwise the screen stays open after the toast.
                CloudRepository.getInstance().subscribeContent {
                    if (it) DialogHelper.getInstance().showVipSuccessDialog(activity) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            } else {
                showVerifyError(result, purchase)
            }
        }, { result ->
            showVerifyError(result, purchase)
        })
    }

    fun showVerifyError(result: JsonObject?, purchase: Purchase) {
        try {
            // Falls back to a generic message when the response is null or has no message field.
            val error = if (result != null && result["message"] != null) result["message"].asString else "發生不明錯誤，請重試"
            DialogHelper.showConfirmDialog(this, "訊息通知", error, object : DialogHelper.ConfirmCallback {
                override fun onResult(confirm: Boolean) {
                    // Confirming reruns verifyPurchase with the same purchase, so the user can
                    // retry as often as verification fails.
                    if (confirm) {
                        verifyPurchase(purchase)
                    }
                }
            })
        } catch (e: Exception) {
            // Exceptions from reading the message, such as asString on a non-primitive value, or
            // from showing the dialog are printed and otherwise ignored.
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == loginRequestCode) {
            // Refreshes whatever the resultCode is, since updateVipUi reads MemberHelper directly.
            updateVipUi()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_in_app_desc)
        ButterKnife.bind(this)
        Analytics.logScreen(this, "升級VIP頁面")
        // Runs after the binding is assigned because setupBilling writes setDark onto it.
        setupBilling()
        updateVipUi()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Guards the case where billingManager was never assigned.
        if (::billingManager.isInitialized) {
            billingManager.disconnect()
        }
    }

    @OnClick(value = [R.id.img_buy, R.id.img_buy_group])
    fun onViewClick(view: View) = when (view.id) {
        R.id.img_buy -> {
            Analytics.logEvent(this, "月訂戶")
            purchaseSku("valneria_vip_monthly")
        }
        R.id.img_buy_group -> {
            Analytics.logEvent(this, "月訂戶-家庭方案")
            purchaseSku("valneria_group_vip_monthly")
        }
        else -> {}
    }

    @OnClick(value = [R.id.privacy])
    fun onPrivacy() {
        PrivacyDialog.show(this) {}
    }

    @OnClick(value = [R.id.btn_recheck_vip])
    fun onRecheckVip() {
        if (ensureLoggedIn()) return
        val activity = this
        DialogHelper.showConfirmDialog(this, "訊息通知", "若您購買或續約扣款後，使用權限並沒有升級成專業版或延長時間，請按下「確認」按鈕，我們會再次向Google確認訂單狀態，加回您的權限。\n\n如果執行後還是沒有權限，請來信客服：\nsupport@helpdesk.example", object : DialogHelper.ConfirmCallback {
            override fun onResult(confirm: Boolean) {
                if (!confirm) return
                // The coroutine belongs to lifecycleScope and is cancelled when the activity is
                // destroyed.
                lifecycleScope.launch {
                    val purchases = billingManager.getOwnedPurchaseList(BillingClient.SkuType.SUBS)
                    if (purchases.isNullOrEmpty()) {
                        DialogHelper.showAlertDialog(activity, "訊息通知", "查無購買紀錄！請進入 [ Play商店 ] 中 [ 帳戶 ] -> [ 消費記錄 ]查看 。\n\n如果執行後還是有疑問，請來信客服：support@helpdesk.example")
                        return@launch
                    }
                    // Only the first owned subscription is re-verified, through the same path as a
                    // new purchase.
                    verifyPurchase(purchases[0])
                }
            }
        })
    }

    fun setMonthlyButtonVisibility(visibility: Int) {
        // querySkuDetails calls this with VISIBLE when the monthly SKU is returned.
        binding.buyButton.visibility = visibility
    }

    fun setGroupButtonVisibility(visibility: Int) {
        binding.buyGroup.visibility = visibility
    }
}
