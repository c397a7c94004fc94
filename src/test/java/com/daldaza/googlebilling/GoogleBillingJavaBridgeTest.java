/*
 * Drives GoogleBillingJavaBridge against the billing stub f, whose per-app store lists only the
 * products given to setProducts and charges only after setUserPays. The bridge's answers are read
 * back as pay-js-events events and grouped by name with answers. ShadowLog.clear is followed by
 * fresh answers, so clearing drops earlier ones; each test clears after setup and sees only its
 * own answers. Store answers arrive on the main looper, so each call is followed by idle or
 * idleFor before anything is asserted.
 */
package com.daldaza.googlebilling;

import static com.daldaza.Game.events;
import static com.daldaza.Game.idle;
import static com.daldaza.Game.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.f;
import com.daldaza.Game;
import com.daldaza.common.ActivityBase;
import com.daldaza.common.ComponentName;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingJavaBridgeTest {
    /**
     * The subscription sku, as the running GoogleBillingComponent keeps it.
     */
    private static String subs() throws Exception {
        // The field is private, so it is read by reflection from the component the running game
        // registered under GOOGLE_PAY. Game.start must have run first.
        Field sku = GoogleBillingComponent.class.getDeclaredField("SKU_INFINITE_GAS_MONTHLY");
        sku.setAccessible(true);
        return (String) sku.get(ActivityBase.getContext().getComponentManager().getComponentByName(ComponentName.GOOGLE_PAY));
    }

    /**
     * The values of the billing answers named name, in the order the game got them.
     */
    private static List<String> answers(String name) throws Exception {
        List<String> values = new ArrayList<>();
        for (JSONObject event : events("pay-js-events")) {
            // Every billing answer must carry component id 100; one that does not fails the test
            // here.
            assertEquals("100", event.getString("componId"));
            if (event.getString("name").equals(name)) {
                values.add(event.getString("value"));
            }
        }
        return values;
    }

    /**
     * Starts the game with the products on Play Console, billing set up and their details loaded.
     */
    private static ActivityController<ActivityBase> startWithGoods() throws Exception {
        ActivityController<ActivityBase> controller = Game.start();
        // Prices are in micros, so 4990000 is 4.99 and 19990000 is 19.99. The subscription uses
        // the component's own sku so that the bridge can find its details.
        f.setProducts(controller.get(), new SkuDetails("coins_1", "inapp", 4990000, "USD"),
                new SkuDetails("coins_2", "inapp", 19990000, "EUR"), new SkuDetails(subs(), "subs", 9990000, "USD"));
        GoogleBillingJavaBridge.startSetup();
        idle();
        GoogleBillingJavaBridge.loadingGoods("coins_1,coins_2");
        idle();
        // Drops the setup and loadGoods answers, so the helpers that follow see only the test's
        // own answers.
        ShadowLog.clear();
        return controller;
    }

    /**
     * A recharge that the user pays; returns the game's answer.
     */
    private static JSONObject pay(String request) throws Exception {
        // Without this call the stub answers the flow as canceled.
        f.setUserPays(ActivityBase.getContext(), true);
        GoogleBillingJavaBridge.recharge(request);
        idle();
        List<String> recharges = answers("recharge");
        // Only the last recharge answer counts, since earlier recharges in the same test stay in
        // the log.
        return new JSONObject(recharges.get(recharges.size() - 1));
    }

    private static String consumeRequest(String sku, String token) {
        return "{\"sku\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
    }

    @Test
    public void startSetupConnectsAndAnswersAgainOnceSetUp() throws Exception {
        Game.start();
        assertEquals("false", GoogleBillingJavaBridge.isSetuped());
        assertEquals("false", GoogleBillingJavaBridge.isSupported());
        GoogleBillingJavaBridge.startSetup();
        idle();
        // A second startSetup on a ready client still answers, so two true setup answers are
        // expected.
        GoogleBillingJavaBridge.startSetup();
        idle();
        assertEquals(Arrays.asList("true", "true"), answers("setup"));
        assertEquals("true", GoogleBillingJavaBridge.isSetuped());
        assertEquals("true", GoogleBillingJavaBridge.isSupported());
    }

    @Test
    public void loadingGoodsAnswersTheDetailsAndDeliversOwnedPurchases() throws Exception {
        startWithGoods();
        // The purchase is never consumed, so the store still holds it and the next loadingGoods
        // must deliver it.
        String token = pay("{\"sku\":\"coins_1\"}").getString("purchaseToken");
        ShadowLog.clear();
        GoogleBillingJavaBridge.loadingGoods("coins_1,coins_2");
        idle();
        List<String> goods = answers("loadGoods");
        // The first loadGoods answer lists the in-app details in the requested order; the second
        // lists the subscriptions.
        JSONArray inapp = new JSONArray(goods.get(0));
        assertEquals(2, inapp.length());
        JSONObject coins = inapp.getJSONObject(0);
        assertEquals("coins_1", coins.getString("sku"));
        // The stub formats prices in the US locale, so USD at 4990000 micros reads $4.99, while
        // the EUR product is expected to give the symbol €.
        assertEquals("$4.99", coins.getString("priceSymbol"));
        assertEquals(4.99, coins.getDouble("price"), 0);
        assertEquals("$", coins.getString("symbol"));
        assertEquals(19.99, inapp.getJSONObject(1).getDouble("price"), 0);
        assertEquals("€", inapp.getJSONObject(1).getString("symbol"));
        assertEquals(subs(), new JSONArray(goods.get(1)).getJSONObject(0).getString("sku"));
        List<String> delivered = answers("delivery");
        assertEquals(1, delivered.size());
        assertEquals(token, new JSONObject(delivered.get(0)).getString("purchaseToken"));
    }

    @Test
    public void rechargeAnswersCanceledUnpaidAndThePurchasePaid() throws Exception {
        startWithGoods();
        // setUserPays has not been called yet, so the stub answers code 1 and the bridge reports
        // canceled.
        GoogleBillingJavaBridge.recharge("{\"sku\":\"coins_1\"}");
        idle();
        assertEquals(Arrays.asList("canceled"), answers("recharge"));

        String request = "{\"sku\":\"coins_1\",\"uid\":\"7\",\"type\":\"1\",\"slotName\":\"s\"}";
        JSONObject paid = pay(request);
        assertEquals("coins_1", paid.getString("sku"));
        assertEquals("", paid.getString("signature"));
        JSONObject original = new JSONObject(paid.getString("originalJson"));
        assertEquals(paid.getString("purchaseToken"), original.getString("purchaseToken"));
        // A short request fits whole in the account id. The profile id joins type, placeType,
        // toUid and slotName with commas, giving 1,,,s for type 1 and slotName s. The payload is
        // rebuilt from those four fields.
        assertEquals(request, original.getString("obfuscatedAccountId"));
        assertEquals("1,,,s", original.getString("obfuscatedProfileId"));
        assertEquals("{\"type\":\"1\",\"placeType\":\"\",\"toUid\":\"\",\"slotName\":\"s\"}", paid.getString("payload"));
    }

    @Test
    public void longPayloadsAreShortenedAndReadBack() throws Exception {
        startWithGoods();
        String longUid = "u123456789012345678901234567890123456789012345678901234567890";
        JSONObject paid = pay("{\"sku\":\"coins_1\",\"uid\":\"" + longUid + "\",\"toUid\":\"" + longUid
                + "\",\"type\":\"2\",\"placeType\":\"shop\",\"slotName\":\"s\"}");
        JSONObject original = new JSONObject(paid.getString("originalJson"));
        // With long uids, the account id keeps only uid and toUid. The profile id keeps only
        // placeType and slotName, so type 2 and toUid come back empty in the payload.
        assertEquals("{\"uid\":\"" + longUid + "\",\"toUid\":\"" + longUid + "\"}", original.getString("obfuscatedAccountId"));
        assertEquals("shop,s", original.getString("obfuscatedProfileId"));
        assertEquals("{\"type\":\"\",\"placeType\":\"shop\",\"toUid\":\"\",\"slotName\":\"s\"}", paid.getString("payload"));

        // A long slotName is dropped too, leaving shop alone in the profile id and an empty
        // slotName in the payload.
        paid = pay("{\"sku\":\"coins_1\",\"placeType\":\"shop\",\"slotName\":\"" + longUid + "\"}");
        assertEquals("shop", new JSONObject(paid.getString("originalJson")).getString("obfuscatedProfileId"));
        assertEquals("{\"type\":\"\",\"placeType\":\"shop\",\"toUid\":\"\",\"slotName\":\"\"}", paid.getString("payload"));
    }

    @Test
    public void aSkuWithoutDetailsFails() throws Exception {
        startWithGoods();
        GoogleBillingJavaBridge.recharge("{\"sku\":\"ghost\"}");
        idle();
        JSONObject failed = events("pay-js-events").get(0);
        assertEquals("recharge", failed.getString("name"));
        assertEquals("failed", failed.getString("value"));
        // The error code joins the exception name and the sku, and err is expected to be -2.
        assertEquals("Inapp_SkuDetailsNullException_ghost", failed.getString("errCode"));
        assertEquals("-2", failed.getString("err"));
    }

    @Test
    public void aSubscriptionUpgradesTheOwnedOneAndIsAcknowledged() throws Exception {
        startWithGoods();
        String subs = subs();
        pay("{\"sku\":\"" + subs + "\"}");
        // The second purchase upgrades the first: the stub drops the old token, so only one
        // subscription is delivered.
        String token = pay("{\"sku\":\"" + subs + "\"}").getString("purchaseToken");
        ShadowLog.clear();
        GoogleBillingJavaBridge.loadingGoods("coins_1");
        idle();
        List<String> delivered = answers("delivery");
        assertEquals(1, delivered.size());
        assertEquals(token, new JSONObject(delivered.get(0)).getString("purchaseToken"));

        // Consuming a subscription acknowledges it, and the comsume answer then carries an empty
        // value rather than the token.
        GoogleBillingJavaBridge.consume(consumeRequest(subs, token));
        // 50 ms lets the posted answers run without reaching any two-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(Arrays.asList(""), answers("comsume"));
    }

    @Test
    public void consumesAreStaggeredTwoSecondsApartUntilTheNextRecharge() throws Exception {
        startWithGoods();
        String first = pay("{\"sku\":\"coins_1\"}").getString("purchaseToken");
        String second = pay("{\"sku\":\"coins_1\"}").getString("purchaseToken");
        GoogleBillingJavaBridge.consume(consumeRequest("coins_1", first));
        GoogleBillingJavaBridge.consume(consumeRequest("coins_1", second));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(Arrays.asList(first), answers("comsume"));
        // The second consume waits two seconds after the first. It is still absent at 2049 ms and
        // present at 2050 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(Arrays.asList(first), answers("comsume"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList(first, second), answers("comsume"));

        // After a new recharge, the next consume runs again at once.
        String third = pay("{\"sku\":\"coins_1\"}").getString("purchaseToken");
        GoogleBillingJavaBridge.consume(consumeRequest("coins_1", third));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(Arrays.asList(first, second, third), answers("comsume"));
    }

    @Test
    public void consumingATokenTheStoreDoesNotHoldAnswersNothing() throws Exception {
        startWithGoods();
        GoogleBillingJavaBridge.recharge("{\"sku\":\"coins_1\"}");
        // The stub holds no such token and answers code 8. The bridge then logs the error and
        // gives no comsume answer.
        GoogleBillingJavaBridge.consume(consumeRequest("coins_1", "not-held"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(Arrays.asList(), answers("comsume"));
        assertTrue(logs("GoogleBillingComponent").contains("Error while consuming: Item not owned."));
    }

    @Test
    public void resumingRefreshesPurchasesOnlyWhenNoFlowIsOpen() throws Exception {
        ActivityController<ActivityBase> controller = startWithGoods();
        f.setUserPays(controller.get(), true);
        GoogleBillingJavaBridge.recharge("{\"sku\":\"coins_1\"}");
        // The resume comes before the flow's posted result has run, so it must not fetch purchases
        // and nothing is delivered.
        controller.pause().resume();
        idle();
        assertEquals(1, answers("recharge").size());
        assertEquals(Arrays.asList(), answers("delivery"));

        // With the flow closed, resuming queries purchases and delivers each paid one, matching
        // the recharge answers.
        controller.pause().resume();
        idle();
        assertEquals(answers("recharge"), answers("delivery"));
    }

    @Test
    public void disposeReachesTheComponent() {
        Game.start();
        GoogleBillingJavaBridge.dispose();
        // dispose leaves no answer, so it is seen only through the component's log.
        assertTrue(logs("GoogleBillingComponent").contains("dispose"));
    }
}
