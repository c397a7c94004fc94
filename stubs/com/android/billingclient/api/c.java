// Stand-in for Google Play billing's acknowledge listener.
package com.android.billingclient.api;

public interface c {
    void onAcknowledgePurchaseResponse(j_2 billingResult);
}
