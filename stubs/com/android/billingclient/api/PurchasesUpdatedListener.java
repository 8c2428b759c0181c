// Stand-in for Google Play Billing (com.android.billingclient.api, the 4.0 API): the Play Store's
// billing service is not on this host. See BillingClient for what the stand-in answers.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
