// Stand-in for Google Play billing's purchases-updated listener.
package com.android.billingclient.api;

import java.util.List;

public interface p {
    void onPurchasesUpdated(j_2 billingResult, List<Purchase> purchases);
}
