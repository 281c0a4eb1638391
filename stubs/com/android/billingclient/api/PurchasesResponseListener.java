// Stand-in for Google Play Billing (billing client 4.x API), a billing service that is not rebuilt here.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
