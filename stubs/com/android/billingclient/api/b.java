// Stand-in for Google Play billing's acknowledge parameters (the code's names: b sets the purchase
// token, a builds).
package com.android.billingclient.api;

public class b {
    final String token;

    private b(String token) {
        this.token = token;
    }

    public static a b() {
        return new a();
    }

    public static class a {
        private String token;

        public a b(String token) {
            this.token = token;
            return this;
        }

        public b a() {
            return new b(token);
        }
    }
}
