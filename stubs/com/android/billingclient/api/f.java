// Stand-in for Google Play's billing client and the Play store behind it (the code's names: f is
// the BillingClient). There is no store server here: the store is kept per installed app. Its
// product list is what Play Console would hold, filled through setProducts and empty by default.
// Connecting answers OK; sku queries answer with the listed products of that type and those skus;
// purchase queries answer with the purchases of that type not yet consumed. A billing flow answers
// OK and then delivers to the purchases-updated listener: unpaid (code 1, no list) unless a test
// has called setUserPays, when the store holds and delivers one purchased Purchase. Consume and
// acknowledge answer OK for a token the store holds (consume drops it), else 8. Every listener is
// answered on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class f {
    private static final Map<Context, Store> STORES = new WeakHashMap<>();

    private static class Store {
        final List<SkuDetails> products = new ArrayList<>();
        final List<Purchase> purchases = new ArrayList<>();
        boolean userPays;
    }

    private static Store store(Context context) {
        Context app = context.getApplicationContext();
        if (!STORES.containsKey(app)) {
            STORES.put(app, new Store());
        }
        return STORES.get(app);
    }

    /**
     * Play Console's product list for this app; replaces the list it had.
     */
    public static void setProducts(Context context, SkuDetails... products) {
        List<SkuDetails> list = store(context).products;
        list.clear();
        Collections.addAll(list, products);
    }

    /**
     * Only a test's own call makes the user pay in the billing flows that follow.
     */
    public static void setUserPays(Context context, boolean userPays) {
        store(context).userPays = userPays;
    }

    public static a g(Context context) {
        return new a(context);
    }

    public static class a {
        private final Context context;
        private p listener;

        a(Context context) {
            this.context = context;
        }

        public a c(p listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Enables pending purchases; this store makes none.
         */
        public a b() {
            return this;
        }

        public f a() {
            return new f(store(context), listener);
        }
    }

    private final Store store;
    private final p purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private f(Store store, p purchasesUpdatedListener) {
        this.store = store;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    private static j_2 ok() {
        return new j_2(0, "");
    }

    private Purchase held(String token) {
        for (Purchase purchase : store.purchases) {
            if (purchase.e().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    public boolean e() {
        return ready;
    }

    public void j(final h_2 listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(ok());
            }
        });
    }

    public void c() {
        ready = false;
    }

    public j_2 d(String feature) {
        // Every feature is reported supported here. Play's client answers per feature.
        return ok();
    }

    /**
     * No connection is needed here before querying, buying, consuming or acknowledging. Play's
     * client answers SERVICE_DISCONNECTED (-1) then.
     */
    public void i(q params, final r listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (SkuDetails product : store.products) {
            if (product.type.equals(params.type) && params.skus.contains(product.d())) {
                details.add(product);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(ok(), details);
            }
        });
    }

    public void h(String type, final o listener) {
        final List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : store.purchases) {
            if (purchase.type.equals(type)) {
                owned.add(purchase);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(ok(), owned);
            }
        });
    }

    public j_2 f(Activity activity, final i_2 params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!store.userPays) {
                    purchasesUpdatedListener.onPurchasesUpdated(new j_2(1, "The user canceled."), null);
                    return;
                }
                if (params.update != null) {
                    store.purchases.remove(held(params.update.oldToken));
                }
                Purchase purchase = new Purchase(params.skuDetails, params.accountId, params.profileId);
                store.purchases.add(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
            }
        });
        return ok();
    }

    /**
     * Acknowledging only checks the token here and marks nothing. Play records the purchase as
     * acknowledged.
     */
    public void a(b params, final c listener) {
        final j_2 result = held(params.token) != null ? ok() : new j_2(8, "Item not owned.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public void b(final k params, final l listener) {
        final j_2 result = store.purchases.remove(held(params.token)) ? ok() : new j_2(8, "Item not owned.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.token);
            }
        });
    }
}
