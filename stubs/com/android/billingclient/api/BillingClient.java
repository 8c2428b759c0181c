// Stand-in for Google Play Billing (com.android.billingclient.api, the 4.0 API): the Play Store's
// billing service is not on this host. See BillingClient for what the stand-in answers.
// It connects, answers a details query with one SkuDetails per requested id and answers every
// billing flow unpaid (USER_CANCELED, no purchases) unless a test's own call to grantNextPurchase
// has granted the next one; then it reports a Purchase with OK, and consumeAsync answers OK for a
// token it issued (ITEM_NOT_OWNED otherwise).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int ITEM_NOT_OWNED = 8;

    private static boolean nextPurchaseGranted = false;
    private static final Set<String> issuedTokens = new HashSet<>();
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Only for a test: the next billing flow ends paid. */
    public static void grantNextPurchase() {
        nextPurchaseGranted = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup finishes at once here; the library reports it after binding to Play.
        stateListener.onBillingSetupFinished(new BillingResult(OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        ArrayList<SkuDetails> details = new ArrayList<>();
        // Every id gets details here, even ones Play would not know.
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!nextPurchaseGranted) {
            // The listener runs before this returns; the library calls it after the purchase
            // screen.
            listener.onPurchasesUpdated(new BillingResult(USER_CANCELED), null);
            return new BillingResult(OK);
        }
        nextPurchaseGranted = false;
        String token = UUID.randomUUID().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "GPA." + Math.abs(token.hashCode()))
                    .put("packageName", activity.getPackageName())
                    .put("productIds", new JSONArray().put(params.skuDetails.sku))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        issuedTokens.add(token);
        listener.onPurchasesUpdated(new BillingResult(OK), Collections.singletonList(new Purchase(json)));
        return new BillingResult(OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        int code = issuedTokens.remove(params.purchaseToken) ? OK : ITEM_NOT_OWNED;
        consumeListener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
    }
}
