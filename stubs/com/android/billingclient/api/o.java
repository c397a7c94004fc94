// Stand-in for Google Play billing's purchases query listener.
package com.android.billingclient.api;

import java.util.List;

public interface o {
    void onQueryPurchasesResponse(j_2 billingResult, List<Purchase> purchases);
}
