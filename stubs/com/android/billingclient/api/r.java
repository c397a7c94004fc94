// Stand-in for Google Play billing's sku details listener.
package com.android.billingclient.api;

import java.util.List;

public interface r {
    void onSkuDetailsResponse(j_2 billingResult, List<SkuDetails> skuDetails);
}
