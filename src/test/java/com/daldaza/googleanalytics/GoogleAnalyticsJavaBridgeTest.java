/*
 * Checks how GoogleAnalyticsJavaBridge turns the game's JSON calls into Firebase Analytics calls,
 * read back from what the Firebase class logs under its tag. It also checks that getIdfa answers
 * the game through a callback event once the main looper has run.
 */
package com.daldaza.googleanalytics;

import static com.daldaza.Game.events;
import static com.daldaza.Game.idle;
import static com.daldaza.Game.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daldaza.Game;
import com.daldaza.common.ActivityBase;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsJavaBridgeTest {

    @Test
    public void trackEventLogsTheEventWithEveryParamAsAString() {
        Game.start();
        // The params value is itself a JSON string. level arrives as the number 5 yet is expected
        // as level=5 in the Bundle, just like the string uid.
        GoogleAnalyticsJavaBridge.trackEvent("{\"event\":1,\"params\":\"{\\\"uid\\\":\\\"9\\\",\\\"level\\\":5}\"}");
        List<String> logged = logs(FirebaseAnalytics.TAG);
        assertEquals(1, logged.size());
        assertTrue(logged.get(0), logged.get(0).startsWith("logEvent login Bundle[{"));
        assertTrue(logged.get(0).contains("uid=9") && logged.get(0).contains("level=5"));
    }

    @Test
    public void eventTypesMapToTheirNamesAndUnreadableJsonLogsNone() {
        Game.start();
        GoogleAnalyticsJavaBridge.trackEvent("{\"event\":0,\"params\":\"{}\"}");
        GoogleAnalyticsJavaBridge.trackEvent("{\"event\":2,\"params\":\"{}\"}");
        GoogleAnalyticsJavaBridge.trackEvent("{\"event\":3,\"params\":\"{\\\"name\\\":\\\"spin\\\"}\"}");
        GoogleAnalyticsJavaBridge.trackEvent("{\"event\":4,\"params\":\"{\\\"uid\\\":\\\"77\\\"}\"}");
        GoogleAnalyticsJavaBridge.trackEvent("not json");
        // Event 0 maps to sign_up, 2 to add_payment_info, and 3 to the event named by its name
        // param. Event 4 sets the user id instead of logging an event. Input that is not JSON
        // still logs an event, named none.
        assertEquals(Arrays.asList("logEvent sign_up Bundle[{}]", "logEvent add_payment_info Bundle[{}]",
                "logEvent spin Bundle[{name=spin}]", "setUserId 77", "logEvent none Bundle[{}]"), logs(FirebaseAnalytics.TAG));
    }

    @Test
    public void getIdfaAnswersARegisterWithTheAdId() throws Exception {
        ActivityBase activity = Game.start().get();
        GoogleAnalyticsJavaBridge.getIdfa("{\"uid\":\"9\"}");
        // The answer is posted, so the looper must run before events holds it.
        idle();
        JSONObject answer = events("google-analytics-callback-events").get(0);
        assertEquals("register", answer.getString("name"));
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), answer.getString("idfa"));
        assertEquals("{\"uid\":\"9\"}", answer.getString("rawData"));
    }
}
