/*
 * Connects a script layer, reached only through static GoogleBillingJavaBridge calls, to a
 * com.android.billingclient billing client so it can set up billing, load product details, buy,
 * and consume or acknowledge purchases. onCreate builds the client, startSetup starts the
 * connection, loadingGoods queries details for comma-separated in-app SKUs plus two fixed
 * subscription SKUs and caches them, and recharge later reads that cache to launch a purchase
 * flow. Results come back asynchronously through the listener fields, which update shared flags
 * (isSetuped, isSupported, isLoadingGoods, isRecharging, billingFlowInProcess) and forward JSON
 * strings or status words to the bridge. Failed setups and failed detail queries are retried on
 * the UI thread with doubling delays.
 */
package com.daldaza.googlebilling;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.b;
import com.android.billingclient.api.c;
import com.android.billingclient.api.f;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.o;
import com.android.billingclient.api.p;
import com.android.billingclient.api.q;
import com.android.billingclient.api.r;
import com.daldaza.common.ActivityBase;
import com.daldaza.common.Component;
import com.daldaza.common.LoggerUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBillingComponent extends Component {
    /**
     * True from a purchase flow launch that returned 0 until onPurchasesUpdated runs; onResume
     * skips its purchase refresh while it is set, so an open flow reports only through
     * purchasesUpdatedListener.
     */
    private boolean billingFlowInProcess;

    private static String TAG = GoogleBillingComponent.class.getSimpleName();
    /**
     * Starting and capped delays for setup retries; each scheduled retry doubles the delay, so
     * retries wait 1000, 2000, 4000 ... up to 512000 ms on the tenth, and 900000 ms from the
     * eleventh on, because 1024000 exceeds the cap.
     */
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 900000L; // 15 minutes
    /**
     * Same doubling and cap as the setup delays, applied to product-detail query retries and reset
     * to the start value after a successful reply.
     */
    private static final long QUERY_SKU_DETAILS_TIMER_START_MILLISECONDS = 1000L;
    private static final long QUERY_SKU_DETAILS_TIMER_MAX_TIME_MILLISECONDS = 900000L; // 15 minutes
    /**
     * The only two SKUs checkSubs treats as subscriptions; querySkuDetailsAsync(String) always
     * puts both in the subscription query, and continueConsume acknowledges rather than consumes
     * them.
     */
    private final String SKU_INFINITE_GAS_MONTHLY = "triwin.slots.jackpot.grand.subscription499";
    private final String SKU_INFINITE_GAS_MONTHLY_TRY = "triwin.slots.jackpot.grand.subscription.free_499";

    private String base64EncodedPublicKey = "";
    /**
     * isSetuped means a setup outcome is known (success, or giving up after repeated disconnects),
     * isSetuping makes startSetup return early while an attempt or its retries are pending, and
     * isSupported records whether that outcome was a successful setup.
     */
    private boolean isSetuped = false;
    private boolean isSetuping = false;
    private boolean isSupported = false;
    /**
     * Set while a detail query is in flight and cleared by every reply, success or failure.
     */
    private boolean isLoadingGoods = false;
    /**
     * Guards recharge against a second launch; cleared by onPurchasesUpdated or by the
     * early-failure returns in recharge and rechargeSubs.
     */
    private boolean isRecharging = false;
    private boolean isConsuming = false;
    private boolean isDebug;
    /**
     * Delays for the next scheduled retry; each is doubled every time a retry is scheduled.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    private long querySkuDetailsMilliseconds = QUERY_SKU_DETAILS_TIMER_START_MILLISECONDS;
    /**
     * Built in onCreate, or in startSetup when it is still null.
     */
    private f mBillingClient;
    /**
     * Both lists stay null until loadingGoods runs; querySkuDetailsAsync() reads them.
     */
    private List<String> mSkuList = null;
    private List<String> mSubsSkuList = null;


    /**
     * Product details keyed by SkuDetails.d(); only the first details seen per SKU are kept, and
     * recharge and rechargeSubs fail with rechargeOnJsFailed when a SKU is absent here.
     */
    private Map<String, SkuDetails> mSkuDetailsLiveDataMap = new HashMap<>();
    private List<String> mConsumeList = null;
    private String rechargingSku = "";
    /**
     * Number of immediate reconnects onBillingServiceDisconnected allows before it falls back to
     * delayed retries; startSetup resets it to 3.
     */
    private int retryTime = 3;

    public GoogleBillingComponent(String base64EncodedPublicKey, boolean isDebug) {
        billingFlowInProcess = false;
        this.base64EncodedPublicKey = base64EncodedPublicKey;
        this.isDebug = isDebug;
    }

    /***********
     * Billing *
     ***********/

    private final h_2 billingClientStateListener = new h_2() {
        @Override
        public void onBillingSetupFinished(@NonNull j_2 billingResult) {
            int responseCode = billingResult.b();
            String debugMessage = billingResult.a();
            LoggerUtil.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
            // A code of 0 is the only success: it resets the reconnect delay, marks setup done and
            // supported and tells the bridge "true". Any other code schedules a delayed retry and
            // leaves isSetuping true, so startSetup calls made meanwhile return without starting a
            // second attempt.
            if (responseCode == 0) {
                // The billing client is ready. You can query purchases here.
                reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
                Log.d(TAG, "Setup finished 2." );
                isSetuped = true;
                isSetuping = false;
                isSupported = true;
                GoogleBillingJavaBridge.setupOnJs(String.valueOf(isSupported));
            } else {
                retryBillingServiceConnectionWithExponentialBackoff();
            }
        }
        @Override
        public void onBillingServiceDisconnected() {
            // retryTime is tested before it is decremented: from 3, the first three disconnects
            // see 3, 2 and 1 and retry at once when mBillingClient.e() is false; the fourth sees
            // 0, leaves retryTime at -1, marks setup finished but unsupported without calling the
            // bridge, and hands over to the doubling delay.
            if(retryTime-- > 0){
                if (!mBillingClient.e()) {
                    mBillingClient.j(billingClientStateListener);
                }
            } else {
                isSetuped = true;
                isSetuping = false;
                isSupported = false;
                retryBillingServiceConnectionWithExponentialBackoff();
            }
        }
    };
    private void retryBillingServiceConnectionWithExponentialBackoff() {
        // The retry runs later on the UI thread; the delay used is the value before doubling, so
        // the first retry waits 1000 ms and the next 2000 ms.
        ActivityBase.getContext().runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                mBillingClient.j(billingClientStateListener);
            }
        }, reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    /**
     * Sends up to two detail queries, "inapp" with mSkuList and "subs" with mSubsSkuList, both
     * answered by skuDetailsResponseListener, so that listener may run twice per call and each
     * reply reaches the bridge separately. Both lists must have been set by
     * querySkuDetailsAsync(String). When the client is null or mBillingClient.e() is false,
     * nothing is sent and no retry is scheduled.
     */
    private void querySkuDetailsAsync() {
        LoggerUtil.i(TAG, "loadingGoods refreshPurchasesAsync.");
        if (mBillingClient != null && mBillingClient.e()) {
                isLoadingGoods = true;
            LoggerUtil.i(TAG, "loadingGoods refreshPurchasesAsync 1.");
            // An empty list is skipped so no query goes out without SKUs.
            if (!mSkuList.isEmpty()) {
                LoggerUtil.i(TAG, "loadingGoods refreshPurchasesAsync 2.");
                q skuDetailsParams =
                            q.c()
                                    .c("inapp")
                                    .b(mSkuList)
                                    .a();
                mBillingClient.i(skuDetailsParams, skuDetailsResponseListener);
            }

            if (!mSubsSkuList.isEmpty()) {
                LoggerUtil.i(TAG, "loadingGoods refreshPurchasesAsync 3.");
                q skuDetailsParams =
                        q.c()
                                .c("subs")
                                .b(mSubsSkuList)
                                .a();
                mBillingClient.i(skuDetailsParams, skuDetailsResponseListener);
            }
        }
    }

    private void retryQuerySkuDetailsWithExponentialBackoff() {
        LoggerUtil.i(TAG, "retryQuerySkuDetailsWithExponentialBackoff 1.");
        if(isLoadingGoods){
            return;
        }
        LoggerUtil.i(TAG, "retryQuerySkuDetailsWithExponentialBackoff 2.");
        ActivityBase.getContext().runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                querySkuDetailsAsync();
            }
        }, querySkuDetailsMilliseconds);
        // Retry query delays follow the same 1000 to 900000 ms doubling as setup retries; a
        // successful reply resets it.
        querySkuDetailsMilliseconds = Math.min(querySkuDetailsMilliseconds * 2,
                QUERY_SKU_DETAILS_TIMER_MAX_TIME_MILLISECONDS);
    }

    /**
     * 加载商品信息的回调
     */
    private final r skuDetailsResponseListener = new r() {
        @Override
        public void onSkuDetailsResponse(@NonNull j_2 billingResult, @Nullable List<SkuDetails> list) {
            if(billingResult == null){
                LoggerUtil.e(TAG, "onSkuDetailsResponse: null BillingResult");
                return;
            }

            int responseCode = billingResult.b();
            String debugMessage = billingResult.a();

            // Any non-zero code tells the bridge "failed" and schedules another query after the
            // current delay; success resets that delay to 1000 ms.
            if(responseCode != 0){
                LoggerUtil.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                isLoadingGoods = false;
                GoogleBillingJavaBridge.loadGoodsOnJs("failed");
                retryQuerySkuDetailsWithExponentialBackoff();
            } else {
                LoggerUtil.d(TAG, "Query inventory was successful.");
                isLoadingGoods = false;
                querySkuDetailsMilliseconds = QUERY_SKU_DETAILS_TIMER_START_MILLISECONDS;

                LoggerUtil.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                if (list != null && !list.isEmpty()) {
                    // Each SKU becomes an object with sku from d(), priceSymbol from a(), a
                    // numeric price and a currency symbol, and the whole array is sent as one JSON
                    // string. A JSONException leaves a partly filled object that is still added.
                    JSONArray skuDetailsJson = new JSONArray();
                    for (SkuDetails skuDetails : list) {
                        if (skuDetails != null) {
                            JSONObject jsonItem = new JSONObject();
                            try {
                                jsonItem.put("sku", skuDetails.d());
                                jsonItem.put("priceSymbol", skuDetails.a());
                                jsonItem.put("price", getSkuDetailsPriceData(skuDetails));
                                jsonItem.put("symbol", getSkuDetailsSymbol(skuDetails));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            skuDetailsJson.put(jsonItem);
                            LoggerUtil.i(TAG, "onSkuDetailsResponse sku: " + skuDetails.d());
                            // Later replies for an already cached SKU do not replace the stored
                            // details.
                            if(!mSkuDetailsLiveDataMap.containsKey(skuDetails.d())) {
                                mSkuDetailsLiveDataMap.put(skuDetails.d(), skuDetails);
                            }
                        }
                    }
                    LoggerUtil.i(TAG, "onSkuDetailsResponse skuDetailsJson: " + skuDetailsJson.toString());
                    GoogleBillingJavaBridge.loadGoodsOnJs(skuDetailsJson.toString());
                    handlerSubs();
                } else {
                    // A successful reply with a null or empty list is only logged; the bridge
                    // receives no loadGoodsOnJs call for it.
                    Log.e(TAG, "onSkuDetailsResponse: Found null or empty SkuDetails. " +
                            "Check to see if the SKUs you requested are correctly published " +
                            "in the Google Play Console."
                    );
                }
            }

            LoggerUtil.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    /**
     * 已经拥有的商品列表，包括消耗品和非消耗品
     */
    private final o purchasesResponseListener = new o() {
        @Override
        public void onQueryPurchasesResponse(@NonNull j_2 billingResult, @NonNull List<Purchase> list) {
            // In-app and subscription query results both go to processPurchases with
            // isQueryPurchase true, so they reach the bridge through deliveryOnJs; a non-zero code
            // is only logged.
            int responseCode = billingResult.b();
             if (responseCode != 0) {
                LoggerUtil.e(TAG, "Problem getting purchases: " + billingResult.a());
            } else {
                LoggerUtil.i(TAG, "PurchasesResponseListener success.");
                processPurchases(list, true);
            }
        }
    };

    /**
     * Turns purchased entries into JSON messages, one per SKU in purchase.g(), so a purchase
     * listing two SKUs sends two messages with the same token and signature. Only state 1 is
     * forwarded; other states, such as the pending 2 named in the log, are dropped.
     * isQueryPurchase picks deliveryOnJs for refreshPurchasesAsync results and rechargeOnJs for
     * purchase-flow results. A null list only logs.
     */
    private void processPurchases(List<Purchase> list, boolean isQueryPurchase){
        if (list != null) {
            LoggerUtil.d(TAG, "processPurchases: " + list.size() + " purchase(s),isQueryPurchase:" + isQueryPurchase);
            for (Purchase purchase : list) {
                int purchaseState = purchase.d();
                LoggerUtil.d(TAG, "purchaseState: " + purchaseState + ",PENDING: 2, PURCHASED:1, UNSPECIFIED_STATE: 0");
                // 1 = purchased
                if(purchaseState == 1){
                    for(String sku : purchase.g()) {
                        LoggerUtil.d(TAG, "sku: " + sku);
                        JSONObject jsonObj = new JSONObject();
                        try {
                            LoggerUtil.d(TAG, "Query inventory already own sku:" + sku + ",getObfuscatedAccountId:" + purchase.a().a());
                            LoggerUtil.d(TAG, "Query inventory already own sku:" + sku + ",getObfuscatedProfileId:" + purchase.a().b());
                            LoggerUtil.d(TAG, "Query inventory already own sku:" + sku + ",getDeveloperPayload:" + purchase.b());
                            jsonObj.put("sku", sku);
                            jsonObj.put("originalJson", purchase.c());
                            // The signature is URL-encoded as UTF-8 inside the JSON, so '+'
                            // becomes %2B, '/' becomes %2F and '=' becomes %3D, and the receiver
                            // must decode it.
                            jsonObj.put("signature", URLEncoder.encode(purchase.f(), "UTF-8"));
                            // changePayloadData splits the comma-joined string from
                            // purchase.a().b() into the type, placeType, toUid and slotName fields
                            // that getPayloadData joins.
                            jsonObj.put("payload", changePayloadData(purchase.a().b()));
                            jsonObj.put("purchaseToken", purchase.e());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        LoggerUtil.d(TAG, "jsonObj: " + jsonObj.toString());
                        if (isQueryPurchase) {
                            GoogleBillingJavaBridge.deliveryOnJs(jsonObj.toString());
                        } else {
                            GoogleBillingJavaBridge.rechargeOnJs(jsonObj.toString());
                        }
                    }
                }
            }
        } else {
            LoggerUtil.d(TAG, "processPurchases: with no purchases");
        }
    }

    /**
     * 支付过程中的相关回调，包括支付成功、支付取消等不同的结果
     */
    private final p purchasesUpdatedListener = new p() {
        @Override
        public void onPurchasesUpdated(@NonNull j_2 billingResult, @Nullable List<Purchase> list) {
            // Cleared for every response code before branching, so a new recharge can start once
            // the flow reports back.
            isRecharging = false;
            int responseCode = billingResult.b();
            // Codes 0 and 7 forward purchases through processPurchases to rechargeOnJs; 1 sends
            // "canceled"; 5 logs a configuration hint, then falls through to the default, which
            // sends the debug message and code to rechargeOnJsFailed. A 0 reply with a null list
            // only logs and sends nothing to the bridge.
            switch (responseCode) {
                case 0:
                    if (list != null) {
                        processPurchases(list, false);
                        billingFlowInProcess = false;
                        return;
                    }
                    LoggerUtil.d(TAG, "Null Purchase List Returned from OK response!");
                    break;
                case 7:
                    LoggerUtil.i(TAG, "onPurchasesUpdated: The user already owns this item");
                    // For code 7 the list may be null; processPurchases then only logs.
                    processPurchases(list, false);
                    billingFlowInProcess = false;
                    return;
                case 1:
                    LoggerUtil.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                    GoogleBillingJavaBridge.rechargeOnJs("canceled");
                    break;
                case 5:
                    LoggerUtil.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                            "does not recognize the configuration. If you are just getting started, " +
                            "make sure you have configured the application correctly in the " +
                            "Google Play Console. The SKU product ID must match and the APK you " +
                            "are using must be signed with release keys."
                    );
                    // fall through
                default:
                    LoggerUtil.d(TAG, "BillingResult ["+billingResult.b()+"]: " + billingResult.a());
                    GoogleBillingJavaBridge.rechargeOnJsFailed(billingResult.a(), billingResult.b());
                    break;
            }
            billingFlowInProcess = false;
        }
    };

    /**
     * 消耗品消耗完后的回调
     */
    private final l consumeResponseListener =  new l() {
        @Override
        public void onConsumeResponse(@NonNull j_2 billingResult, @NonNull String s) {
            // isConsuming is cleared on every reply; only a 0 code forwards the callback's string
            // s to consumeOnJs, and failures are only logged.
            isConsuming = false;
            int responseCode = billingResult.b();
            String debugMessage = billingResult.a();

            LoggerUtil.d(TAG, "consumeResponseListener: " + responseCode + " " + debugMessage);

            if (billingResult.b() == 0) {
                //update the app.
                LoggerUtil.d(TAG, "Consumption successful. Delivering entitlement.");

                GoogleBillingJavaBridge.consumeOnJs(s);
            } else {
                LoggerUtil.e(TAG, "Error while consuming: " + billingResult.a());
            }

            LoggerUtil.d(TAG, "End consumption flow.");
        }
    };

    private final c acknowledgePurchaseResponseListener =  new c() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull j_2 billingResult) {
            isConsuming = false;
            int responseCode = billingResult.b();
            String debugMessage = billingResult.a();

            LoggerUtil.d(TAG, "acknowledgePurchase: " + responseCode + " " + debugMessage);

            if (billingResult.b() == 0) {
                //update the app.
                LoggerUtil.d(TAG, "acknowledgePurchase Consumption successful. Delivering entitlement.");

                // This path sends an empty string to consumeOnJs rather than a string from the
                // callback.
                GoogleBillingJavaBridge.consumeOnJs("");
            } else {
                LoggerUtil.e(TAG, "acknowledgePurchase Error while consuming: " + billingResult.a());
            }

            LoggerUtil.d(TAG, "acknowledgePurchase End consumption flow.");
        }
    };

    /**
     * Queries "inapp" and "subs" purchases through h; both replies go to purchasesResponseListener
     * and then to deliveryOnJs. Does nothing when the client is null or mBillingClient.e() is
     * false.
     */
    public void refreshPurchasesAsync() {
        if (mBillingClient != null && mBillingClient.e()) {
            LoggerUtil.d(TAG, "Refreshing INAPP purchases started.");
            mBillingClient.h("inapp", purchasesResponseListener);
            LoggerUtil.d(TAG, "Refreshing SUBS purchases started.");
            mBillingClient.h("subs", purchasesResponseListener);
            LoggerUtil.d(TAG, "Refreshing purchases started.");
        }
    }

    /*********************
     * public function   *
     *********************/

    void startSetup(){
        // Three paths: with no client it builds one and starts an attempt; with a client but no
        // known outcome it starts an attempt unless one is pending, resetting retryTime to 3; once
        // an outcome is known it only repeats isSupported to the bridge. Each attempt passes
        // billingClientStateListener to mBillingClient.j, only when mBillingClient.e() is false.
        Log.d(TAG, "startSetup");
        if (mBillingClient != null) {
            if (!isSetuped) {
                if(isSetuping){
                    return;
                } else {
                    Log.d(TAG, "startSetup 1");
                    isSetuping = true;
                    retryTime = 3;
                    if (!mBillingClient.e()) {
                        mBillingClient.j(billingClientStateListener);
                    }
                }
            } else {
                Log.d(TAG, "startSetup 2");
                GoogleBillingJavaBridge.setupOnJs(String.valueOf(isSupported));
            }
        } else {
            Log.d(TAG, "startSetup 3");
            mBillingClient = f.g(ActivityBase.getContext()).c(purchasesUpdatedListener).b().a();
            retryTime = 3;
            if (!mBillingClient.e()) {
                mBillingClient.j(billingClientStateListener);
            }
        }
    }

    /**
     * Shows a one-button dialog on ActivityBase.getContext(); the OK button has no listener, so
     * pressing it only closes the dialog.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(ActivityBase.getContext());
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        LoggerUtil.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Logs the message as an error and shows it in the dialog prefixed with "Error: "; recharge
     * uses it when subscriptions are unavailable.
     */
    void complain(String message) {
        LoggerUtil.e(TAG, "**** GoolgePay Error: " + message);
        alert("Error: " + message);
    }

    void loadingGoods(String goods) {
        // goods is a comma-separated list of in-app SKUs, e.g. "a,b" becomes ["a","b"]; details
        // are requested first, then owned purchases are refreshed, and both replies arrive through
        // their listeners.
        LoggerUtil.d(TAG, "loading goods:" + goods);
        querySkuDetailsAsync(goods);
        LoggerUtil.i(TAG, "loadingGoods refreshPurchasesAsync.");
        refreshPurchasesAsync();
    }

    private void querySkuDetailsAsync(String goods){
        LoggerUtil.i(TAG, "loadingGoods refreshPurchasesAsync goods:" + goods);

        // Arrays.asList gives a fixed-size list backed by the split array, and pieces are not
        // trimmed, so "a, b" requests " b". The subscription list is rebuilt on each call with
        // exactly the two constant SKUs.
        mSkuList = Arrays.asList(goods.split(","));
        mSubsSkuList = new ArrayList<String>();
        mSubsSkuList.add(SKU_INFINITE_GAS_MONTHLY);
        mSubsSkuList.add(SKU_INFINITE_GAS_MONTHLY_TRY);
        querySkuDetailsAsync();
    }

    void consume(String purchaseToken) {
        // Takes the JSON string shape processPurchases produces; without a usable client the
        // request is only logged and dropped, not queued.
        if (mBillingClient != null && mBillingClient.e()) {
            continueConsume(purchaseToken);
        } else {
            LoggerUtil.d(TAG, "consume not mBillingClient.isReady");
        }
    }

    //obtain the parameters given by user
    void recharge(String skuData) {
        // skuData is a JSON object with at least sku; its other fields feed the two payload
        // strings. The call is ignored while isRecharging is true or when mBillingClient.e() is
        // false. Subscription SKUs go to rechargeSubs; others launch directly from cached details.
        LoggerUtil.d(TAG, "recharge isRecharging:" + isRecharging);
        if (mBillingClient != null && mBillingClient.e() && !isRecharging) {
            try {
                LoggerUtil.d(TAG, "recharge skuData:" + skuData);
                JSONObject skuDataJson = new JSONObject(skuData);
                String sku = skuDataJson.optString("sku");
                rechargingSku = sku;
                LoggerUtil.d(TAG, "recharge rechargingSku 1 :" + isRecharging);
                String responseServerPayload = getServerPayloadData(skuDataJson, sku);
                String payload = getPayloadData(skuDataJson, sku);
                // Set before branching, so each early return below must clear it again.
                isRecharging = true;
                if (checkSubs(sku)) {
                    // Subscriptions also need subscriptionsSupported; failing that, isRecharging
                    // is cleared and a dialog is shown instead of a bridge callback.
                    if (!subscriptionsSupported()) {
                        isRecharging = false;
                        complain("Subscriptions not supported on your device yet. Sorry!");
                        return;
                    }
                    rechargeSubs(sku, payload, responseServerPayload);
                } else {

                    // Details must have been cached by an earlier successful loadingGoods; a
                    // missing in-app SKU reports -2 to rechargeOnJsFailed, while rechargeSubs
                    // reports -1.
                    SkuDetails skuDetails = mSkuDetailsLiveDataMap.get(sku);
                    if(skuDetails == null){
                        isRecharging = false;
                        GoogleBillingJavaBridge.rechargeOnJsFailed("Inapp_SkuDetailsNullException_" + sku, -2);
                        LoggerUtil.e(TAG, "SkuDetails not found for: " + sku);
                        return;
                    }
                    LoggerUtil.d(TAG, "recharge skuDetails sku:" + skuDetails.d() + ",sku:" + sku);
                    // The server payload goes to builder.b and the comma-joined payload to
                    // builder.c; getServerPayloadData and getPayloadData shorten each when it is
                    // over 64 characters.
                    i_2.a builder = i_2.a();
                    builder.d(skuDetails);
                    builder.b(responseServerPayload);
                    builder.c(payload);
                    j_2 flowResult = mBillingClient.f(ActivityBase.getContext(), builder.a());
                    // A 0 result sets billingFlowInProcess; the purchase outcome itself arrives
                    // later in purchasesUpdatedListener.
                    if (flowResult.b() == 0) {
                        billingFlowInProcess = true;
                        Log.e(TAG, "Billing Success.");
                    } else {
                        // Handle failure
                        Log.e(TAG, "Billing failed: + " + flowResult.a());
                    }
                }
                Log.d(TAG, "recharge rechargingSku 2 :" + isRecharging);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检测给定的sku是否为订阅类
     *
     * @param sku : 商品id
     */
    boolean checkSubs(String sku) {
        // True only for exact matches of the two subscription constants; a null sku gives false
        // because equals is called on the constant.
        boolean flag = false;
        if (SKU_INFINITE_GAS_MONTHLY.equals(sku)) {
            flag = true;
        } else if (SKU_INFINITE_GAS_MONTHLY_TRY.equals(sku)) {
            flag = true;
        }

        return flag;
    }

    private boolean subscriptionsSupported() {
        // Requires a non-null client, mBillingClient.e() true, and a 0 code from the
        // "subscriptions" check through d().
        return mBillingClient != null &&
                mBillingClient.e() &&
                mBillingClient.d("subscriptions").b() == 0;
    }

    void rechargeSubs(String upgradeSku, String payload, String srvPayload) {
        // Reads cached details, then queries owned "subs" purchases and launches the flow inside
        // that reply. Purchases listing upgradeSku decide the mode: none launches a plain
        // purchase, exactly one adds update parameters built from its e() value (what
        // processPurchases sends as purchaseToken), and two or more log and return without
        // launching. A failed query leaves the list empty, so a plain purchase launches.
        SkuDetails skuDetails = mSkuDetailsLiveDataMap.get(upgradeSku);
        if (skuDetails == null) {
            isRecharging = false;
            GoogleBillingJavaBridge.rechargeOnJsFailed("Subs_SkuDetailsNullException_" + upgradeSku, -1);
            LoggerUtil.e(TAG, "SkuDetails not found for: " + upgradeSku);
            return;
        }

        mBillingClient.h("subs", new o() {
            @Override
            public void onQueryPurchasesResponse(@NonNull j_2 billingResult, @NonNull List<Purchase> list) {
                List<Purchase> owned = new LinkedList<>();
                int responseCode = billingResult.b();
                if (responseCode != 0) {
                    LoggerUtil.e(TAG, "Problem getting purchases: " + billingResult.a());
                } else if (list != null) {
                    for (Purchase purchase : list) {
                        for(String sku :  purchase.g()){
                            // Prevents adding the same purchase twice when it lists upgradeSku
                            // more than once.
                            if (sku.equals(upgradeSku) && !owned.contains(purchase)) {
                                owned.add(purchase);
                            }
                        }
                    }
                }

                i_2.a flowParams = i_2.a();
                flowParams.d(skuDetails);
                flowParams.b(srvPayload);
                flowParams.c(payload);
                int subsRechargeCheckNum = owned.size();
                switch (subsRechargeCheckNum) {
                    case 0:
                        break;
                    case 1:
                        LoggerUtil.e(TAG, "Billing Upgrade flow.");
                        flowParams.e(i_2.c.a()
                                .b(owned.get(0).e()).a());
                        break;
                    default:
                        LoggerUtil.e(TAG, owned.size() + " subscriptions subscribed to. Upgrade not possible.");
                        return;
                }
                j_2 flowResult = mBillingClient.f(ActivityBase.getContext(), flowParams.a());
                if (flowResult.b() == 0) {
                    billingFlowInProcess = true;
                    LoggerUtil.d(TAG, "Billing Sub success sku:" + upgradeSku);
                } else {
                    // Handle failure
                    LoggerUtil.e(TAG, "Billing failed: + " + flowResult.a());
                }
            }
        });
    }

    boolean isSetuped() {
        return isSetuped;
    }

    boolean isSupported() {
        return isSupported;
    }

    void dipose() {
        LoggerUtil.d(TAG, "dispose");
    }

    /*******************
     * private function*
     *******************/

    private void consumeAfterConnectSuccess() {
        LoggerUtil.d(TAG, "consumeAfterConnectSuccess");
        if (mConsumeList == null || mConsumeList.size() <= 0) {
            return;
        }

        LoggerUtil.d(TAG, "consumeAfterConnectSuccess before mConsumeList size:" + mConsumeList.size());

        for (String purchaseToken : mConsumeList) {
            continueConsume(purchaseToken);
        }
        LoggerUtil.d(TAG, "consumeAfterConnectSuccess mConsumeList clear.");
        mConsumeList.clear();

        LoggerUtil.d(TAG, "consumeAfterConnectSuccess after mConsumeList size:" + mConsumeList.size());
    }

    private void continueConsume(String purchaseToken) {
        // Parses the JSON that processPurchases produced, taking sku and purchaseToken; a missing
        // or empty token is logged and skipped. Subscription SKUs go through mBillingClient.a with
        // acknowledgePurchaseResponseListener, all others through mBillingClient.b with
        // consumeResponseListener.
        LoggerUtil.d(TAG, "continueConsume skuData:" + purchaseToken);
        isConsuming = true;
        try {
            JSONObject skuDataJson = new JSONObject(purchaseToken);
            String sku = skuDataJson.optString("sku");
            String token = skuDataJson.optString("purchaseToken");
            if (token == null || token.equals("")) {
                LoggerUtil.e(TAG, "Can't consume " + sku + ". No token.");
                return;
            }
            LoggerUtil.i(TAG, "consume sku:" + sku);
            if (checkSubs(sku)) {
                LoggerUtil.i(TAG, "acknowledgePurchase consume sku:" + sku);
                b acknowledgePurchaseParams =
                        b.b()
                                .b(token)
                                .a();
                mBillingClient.a(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            } else {
                k consumeParams =
                        k.b()
                                .b(token)
                                .a();
                mBillingClient.b(consumeParams, consumeResponseListener);
            }
        } catch (JSONException e) {
            isConsuming = false;
            e.printStackTrace();
        }
    }

    private String getPayloadData(JSONObject skuDataJson, String sku) throws JSONException {
        // Builds the payload that changePayloadData later splits. It tries
        // "type,placeType,toUid,slotName", then "placeType,slotName", then "placeType" alone,
        // keeping the first of at most 64 characters; the last form is used whatever its length.
        // Example: type "1", placeType "2", toUid "12345", slotName "s" give "1,2,12345,s", 11
        // characters, so the first form stays. Missing keys become empty strings through
        // optString.
        String payload = skuDataJson.toString();
        LoggerUtil.d(TAG, "getPayloadData sku:" + sku + ",payload:" + payload + ",length:" + payload.length());
        // The full JSON text above is only logged; the payload is rebuilt from here.
        payload = skuDataJson.optString("type") + ",";
        payload += skuDataJson.optString("placeType") + ",";
        payload += skuDataJson.optString("toUid") + ",";
        payload += skuDataJson.optString("slotName");
        LoggerUtil.d(TAG, "2 getPayloadData sku:" + sku + ",payload:" + payload + ",length:" + payload.length());
        if (payload.length() > 64) {
            payload = skuDataJson.optString("placeType") + ",";
            payload += skuDataJson.optString("slotName");
            LoggerUtil.d(TAG, "3 getPayloadData sku:" + sku + ",payload:" + payload + ",length:" + payload.length());
            if (payload.length() > 64) {
                payload = skuDataJson.optString("placeType");
                LoggerUtil.d(TAG, "4 getPayloadData sku:" + sku + ",payload:" + payload + ",length:" + payload.length());
            }
        }
        return payload;
    }

    private String getServerPayloadData(JSONObject skuDataJson, String sku) throws JSONException {
        // Keeps the whole skuData JSON text when it is at most 64 characters, e.g. {"sku":"a"} at
        // 11 characters passes unchanged; longer text is replaced by a new object holding only uid
        // and toUid, which is not checked against the limit again.
        String responseServerPayload = skuDataJson.toString();
        LoggerUtil.d(TAG, "getServerPayloadData sku:" + sku + ",payload:" + responseServerPayload + ",length:" + responseServerPayload.length());
        if (responseServerPayload.length() > 64) {
            JSONObject subObj = new JSONObject();
            subObj.put("uid", skuDataJson.optString("uid"));
            subObj.put("toUid", skuDataJson.optString("toUid"));
            responseServerPayload = subObj.toString();
            LoggerUtil.d(TAG, "2 getServerPayloadData sku:" + sku + ",payload:" + responseServerPayload + ",length:" + responseServerPayload.length());
        }
        return responseServerPayload;
    }

    private double getSkuDetailsPriceData(SkuDetails skuDetails)
    {
        // Divides the value from skuDetails.b() by 1,000,000 and rounds through "#.00" with US
        // symbols, so the dot separator parses back in any device locale. Example: 4990000 gives
        // 4.99, 1234567 gives 1.23. Returns 0 when c() is null or anything throws.
        if (skuDetails.c() != null)
        {
            double dfPrice = 0;
            try
            {
                dfPrice = skuDetails.b();
                DecimalFormat formatter = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
                dfPrice /= 1000000;
                dfPrice = Double.parseDouble(formatter.format(dfPrice));
            }
            catch (Exception e)
            {
                dfPrice = 0;
                Log.e(SkuDetails.class.getSimpleName(), e.getMessage(), e);
            }
            return dfPrice;
        }
        return 0;
    }

    private String getSkuDetailsSymbol(SkuDetails skuDetails)
    {
        // Maps the code from c() to a symbol with Currency.getInstance and getSymbol, which uses
        // the default display locale; an unknown code is logged and yields an empty string, as
        // does a null code.
        String currencyCode = skuDetails.c();
        if (currencyCode != null)
        {
            String symbol = "";
            try
            {
                Currency currency = Currency.getInstance(currencyCode);
                symbol = currency.getSymbol();
            }
            catch (Exception e)
            {
                Log.e(SkuDetails.class.getSimpleName(), e.getMessage(), e);
            }
            return symbol;
        }
        return "";
    }

    void handlerSubs() {
    }

    void afterRechargeSubs(Purchase oldPurchase){

    }

    @Override
    public void init() {
        // Only passes this component to attach on ActivityBase.getContext(); the client is built
        // later in onCreate.
        ActivityBase.getContext().attach(this);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        // Builds the client with purchasesUpdatedListener for flow results;
        // billingClientStateListener is not passed here, startSetup does that.
        mBillingClient = f.g(activity)
                .c(purchasesUpdatedListener)
                .b()
                .a();
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // billing client must be closed when the activity finishes
        if (mBillingClient.e()) {
            LoggerUtil.d(TAG, "BillingClient can only be used once -- closing connection");
            mBillingClient.c();
         }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // Purchases are refreshed on resume only after a successful setup and while no launched
        // flow awaits onPurchasesUpdated; results go to deliveryOnJs.
        if (isSupported && !billingFlowInProcess) {
            LoggerUtil.i(TAG, "onResume refreshPurchasesAsync.");
            refreshPurchasesAsync();
        }
    }

    private String changePayloadData(String payload){
        // Reverses getPayloadData by the number of comma pieces: 4 fills all fields, 2 fills
        // placeType and slotName, 1 fills placeType, and any other count gives placeType as the
        // number 1 with empty strings elsewhere. Example: "1,2,12345,s" gives type "1", placeType
        // "2", toUid "12345", slotName "s".
        LoggerUtil.d(TAG, "changePayloadData payload:" + payload + ",length:" + payload.length());
        JSONObject changedJson = new JSONObject();
        LoggerUtil.d(TAG, "changePayloadData before json:" + changedJson.toString());
        try {
            String[] strArr = payload.split(",");
            int strArrLen = strArr.length;
            LoggerUtil.d(TAG, "changePayloadData strArrLen:" + strArrLen);
            switch (strArrLen) {
                case 4:
                    changedJson.put("type", strArr[0]);
                    changedJson.put("placeType", strArr[1]);
                    changedJson.put("toUid", strArr[2]);
                    changedJson.put("slotName", strArr[3]);
                    break;
                case 2:
                    changedJson.put("type", "");
                    changedJson.put("placeType", strArr[0]);
                    changedJson.put("toUid", "");
                    changedJson.put("slotName", strArr[1]);
                    break;
                case 1:
                    changedJson.put("type", "");
                    changedJson.put("placeType", strArr[0]);
                    changedJson.put("toUid", "");
                    changedJson.put("slotName", "");
                    break;
                default:
                    changedJson.put("type", "");
                    changedJson.put("placeType", 1);
                    changedJson.put("toUid", "");
                    changedJson.put("slotName", "");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoggerUtil.d(TAG, "changePayloadData after json:" + changedJson.toString());
        return changedJson.toString();
    }
}
