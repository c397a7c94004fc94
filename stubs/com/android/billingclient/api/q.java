// Stand-in for Google Play billing's sku details query (the code's names: c sets the type, b the
// skus, a builds).
package com.android.billingclient.api;

import java.util.List;

public class q {
    final String type;
    final List<String> skus;

    private q(String type, List<String> skus) {
        this.type = type;
        this.skus = skus;
    }

    public static a c() {
        return new a();
    }

    public static class a {
        private String type;
        private List<String> skus;

        public a c(String type) {
            this.type = type;
            return this;
        }

        public a b(List<String> skus) {
            this.skus = skus;
            return this;
        }

        public q a() {
            return new q(type, skus);
        }
    }
}
