// Stand-in for Google Play billing's connection state listener.
package com.android.billingclient.api;

public interface h_2 {
    void onBillingSetupFinished(j_2 billingResult);

    void onBillingServiceDisconnected();
}
