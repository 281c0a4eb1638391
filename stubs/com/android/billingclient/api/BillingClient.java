// Stand-in for Google Play Billing (billing client 4.x API), a billing service that is not rebuilt here.
// It connects, offers the products asked for, and answers unpaid: no purchase is ever made.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Nothing is checked here, unlike the library, which throws IllegalArgumentException when
         * no listener was set or enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup always succeeds on the next main-loop turn and onBillingServiceDisconnected is never
     * called, while the library binds to the Play service and can report a failed or lost
     * connection.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        return result(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK
                : BillingResponseCode.FEATURE_NOT_SUPPORTED, "");
    }

    /**
     * Every requested SKU comes back with details, whereas the library leaves out products that
     * Play does not know.
     */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        handler.post(() -> {
            if (!ready) {
                responseListener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null);
                return;
            }
            List<SkuDetails> list = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                list.add(SkuDetails.of(sku, params.getSkuType()));
            }
            responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), list);
        });
    }

    /** The flow "opens" and ends without a payment: the listener hears BILLING_UNAVAILABLE and no purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.BILLING_UNAVAILABLE,
                        "billing stand-in: no payment can be made"), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    /** Nothing was ever bought. */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
        handler.post(() -> responseListener.onQueryPurchasesResponse(
                result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, ""),
                new ArrayList<Purchase>()));
    }
}
