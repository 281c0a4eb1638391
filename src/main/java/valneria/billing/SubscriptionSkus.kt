package valneria.billing

import com.android.billingclient.api.BillingClient

/**
 * The product ids offered on the VIP page, by billing type.
 */
object SubscriptionSkus {
    const val VIP_MONTHLY = "valneria_vip_monthly"
    const val GROUP_VIP_MONTHLY = "valneria_group_vip_monthly"

    @JvmStatic
    fun getSkus(skuType: String): List<String> =
        if (skuType == BillingClient.SkuType.SUBS) listOf(VIP_MONTHLY, GROUP_VIP_MONTHLY) else emptyList()
}
