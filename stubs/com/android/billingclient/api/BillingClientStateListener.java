// Stand-in for Google Play Billing (billing client 4.x API), a billing service that is not rebuilt here.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
