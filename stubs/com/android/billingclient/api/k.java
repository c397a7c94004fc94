// Stand-in for Google Play billing's consume parameters (the code's names: b sets the purchase
// token, a builds).
package com.android.billingclient.api;

public class k {
    final String token;

    private k(String token) {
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

        public k a() {
            return new k(token);
        }
    }
}
