// Stand-in for Google Play billing's purchase (the code's names: d state, g skus, a the account
// identifiers, b developer payload, c original JSON, e token, f signature). This store makes only
// purchased ones, and with no signing key here their signature is empty.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    final String type;
    private final String sku;
    private final String token = UUID.randomUUID().toString();
    private final a identifiers;
    private final JSONObject json = new JSONObject();

    Purchase(SkuDetails skuDetails, String accountId, String profileId) {
        type = skuDetails.type;
        sku = skuDetails.d();
        identifiers = new a(accountId, profileId);
        try {
            // The original JSON holds only these four keys. Play's also carries fields such as
            // purchaseTime and purchaseState.
            json.put("productId", sku);
            json.put("purchaseToken", token);
            json.put("obfuscatedAccountId", accountId);
            json.put("obfuscatedProfileId", profileId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 1 purchased, 2 pending.
     */
    public int d() {
        return 1;
    }

    public List<String> g() {
        return Collections.singletonList(sku);
    }

    public a a() {
        return identifiers;
    }

    public String b() {
        return "";
    }

    public String c() {
        return json.toString();
    }

    public String e() {
        return token;
    }

    public String f() {
        return "";
    }

    /**
     * The account identifiers: a the obfuscated account id, b the obfuscated profile id.
     */
    public static class a {
        private final String accountId;
        private final String profileId;

        a(String accountId, String profileId) {
            this.accountId = accountId;
            this.profileId = profileId;
        }

        public String a() {
            return accountId;
        }

        public String b() {
            return profileId;
        }
    }
}
