// Stand-in for Google Play billing's consume listener.
package com.android.billingclient.api;

public interface l {
    void onConsumeResponse(j_2 billingResult, String purchaseToken);
}
