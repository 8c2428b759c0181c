// Stand-in for Google Play Billing (com.android.billingclient.api, the 4.0 API): the Play Store's
// billing service is not on this host. See BillingClient for what the stand-in answers.
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
