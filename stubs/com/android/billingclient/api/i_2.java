// Stand-in for Google Play billing's flow parameters (the code's names: d sets the sku details, b
// the account id, c the profile id, e the subscription update whose c.b sets the old token).
package com.android.billingclient.api;

public class i_2 {
    final SkuDetails skuDetails;
    final String accountId;
    final String profileId;
    final c update;

    private i_2(a builder) {
        skuDetails = builder.skuDetails;
        accountId = builder.accountId;
        profileId = builder.profileId;
        update = builder.update;
    }

    public static a a() {
        return new a();
    }

    public static class a {
        private SkuDetails skuDetails;
        private String accountId;
        private String profileId;
        private c update;

        public a d(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public a b(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public a c(String profileId) {
            this.profileId = profileId;
            return this;
        }

        public a e(c update) {
            this.update = update;
            return this;
        }

        public i_2 a() {
            return new i_2(this);
        }
    }

    public static class c {
        final String oldToken;

        private c(String oldToken) {
            this.oldToken = oldToken;
        }

        public static a a() {
            return new a();
        }

        public static class a {
            private String oldToken;

            public a b(String oldToken) {
                this.oldToken = oldToken;
                return this;
            }

            public c a() {
                return new c(oldToken);
            }
        }
    }
}
