// Stand-in for Google Play billing's sku details, as Play Console would list a product (the code's
// names: d sku, a formatted price, b price in micros, c currency code).
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class SkuDetails {
    final String type;
    private final String sku;
    private final long priceAmountMicros;
    private final String currencyCode;

    /**
     * type is "inapp" or "subs".
     */
    public SkuDetails(String sku, String type, long priceAmountMicros, String currencyCode) {
        this.sku = sku;
        this.type = type;
        this.priceAmountMicros = priceAmountMicros;
        this.currencyCode = currencyCode;
    }

    public String d() {
        return sku;
    }

    public String a() {
        // US style here, unlike Play: 4990000 USD micros give "$4.99".
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currencyCode));
        return format.format(priceAmountMicros / 1000000.0);
    }

    public long b() {
        return priceAmountMicros;
    }

    public String c() {
        return currencyCode;
    }
}
