/*
 * Robolectric tests for the Adjust component, checking what reaches the Adjust SDK's log and what
 * the bridge sends back to the game on the analytics callback channel. Each test starts its own
 * activity, and the setup step first clears two static fields, so data from an earlier test cannot
 * answer a later register request.
 */
package com.daldaza.adjust;

import static com.daldaza.Game.events;
import static com.daldaza.Game.idle;
import static com.daldaza.Game.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.daldaza.Game;
import com.daldaza.common.ActivityBase;
import com.daldaza.common.ComponentName;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdjustComponentTest {
    private static final String CHANNEL = "google-analytics-callback-events";

    /**
     * The attribution and a held register live in statics, which outlast one test's app.
     */
    @Before
    public void forgetTheLastAppsAttribution() throws Exception {
        // Reflection by field name, so renaming either field in AdjustComponent makes every test
        // fail with NoSuchFieldException.
        for (String name : new String[] {"conversionData", "rawData"}) {
            Field field = AdjustComponent.class.getDeclaredField(name);
            field.setAccessible(true);
            // A null receiver works only because both fields are static.
            field.set(null, null);
        }
    }

    private static AdjustComponent component() {
        // Looks the component up by its registered name, so it returns the instance that onCreate
        // created for this activity.
        return (AdjustComponent) ActivityBase.getContext().getComponentManager().getComponentByName(ComponentName.ADJUST);
    }

    @Test
    public void aRegisterIsAnsweredWithTheAdidAndTheAttribution() throws Exception {
        Game.start();
        // The bridge hops to the UI thread, so the answer exists only after idle; the uid "9" from
        // this request must come back inside rawData.
        AdjustJavaBridge.getAppsflyerID("{\"idfaName\":\"register\",\"uid\":\"9\"}");
        idle();
        // Game.start has already idled, so the attribution is present and the register request is
        // answered by this single first event.
        JSONObject answer = events(CHANNEL).get(0);
        assertEquals("appsflyerID", answer.getString("name"));
        assertEquals(Adjust.getAdid(), answer.getString("afid"));
        JSONObject rawData = new JSONObject(answer.getString("rawData"));
        assertEquals("9", rawData.getString("uid"));
        JSONObject conversion = new JSONObject(rawData.getString("conversionData"));
        assertEquals("v90", conversion.getString("jsonv"));
        assertEquals("Organic", conversion.getString("network"));
        assertEquals(Adjust.getAdid(), conversion.getString("adid"));
        assertEquals("", conversion.getString("trackerName"));
        assertEquals(0.0, conversion.getDouble("costAmount"), 0);
    }

    @Test
    public void aRegisterWaitsForTheAttributionWhileOtherDataGoesAtOnce() throws Exception {
        // Unlike Game.start this does not idle the main looper, so the attribution is still
        // pending when both requests arrive.
        Robolectric.buildActivity(ActivityBase.class).create().start().resume();
        AdjustJavaBridge.getAppsflyerID("{\"idfaName\":\"register\"}");
        AdjustJavaBridge.getAppsflyerID("{\"idfaName\":\"login\"}");
        idle();
        List<JSONObject> answers = events(CHANNEL);
        assertEquals(2, answers.size());
        // The login answer comes first, with an empty afid and its rawData passed back unchanged,
        // while the earlier register request is still held.
        assertEquals("", answers.get(0).getString("afid"));
        assertEquals("{\"idfaName\":\"login\"}", answers.get(0).getString("rawData"));
        // The held register request is answered second, once the attribution arrives, and it now
        // carries the adid and conversionData.
        assertEquals(Adjust.getAdid(), answers.get(1).getString("afid"));
        assertTrue(new JSONObject(answers.get(1).getString("rawData")).has("conversionData"));
    }

    @Test
    public void withNoStoredConsentAdjustTracksAndForgetsNothing() {
        Game.start();
        component().trackEvent("tok1");
        // Each log line shows the token, the callback parameters and the revenue amount and
        // currency, printed as "null null" when no revenue is set.
        assertEquals(Arrays.asList("trackEvent token=tok1, callbackParameters={}, revenue=null null"), logs(Adjust.TAG));
    }

    @Test
    public void aStoredRefusalMakesAdjustForgetTheDevice() {
        // commit writes synchronously, so the stored refusal is in place before the activity
        // starts and the component reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("gdpr.key", Context.MODE_PRIVATE)
                .edit().putInt("gdpr_consent", 0).commit();
        Game.start();
        component().trackEvent("tok1");
        // After the forget call the tracking call leaves no trackEvent line in the log.
        assertEquals(Arrays.asList("gdprForgetMe"), logs(Adjust.TAG));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachTrackingCallReachesAdjustWithItsValues() throws Exception {
        Game.start();
        Field eventMap = AdjustComponent.class.getDeclaredField("eventMap");
        eventMap.setAccessible(true);
        ((Map<String, String>) eventMap.get(null)).put("level_up", "tok5");
        AdjustComponent adjust = component();
        adjust.trackEventName("level_up");
        adjust.trackEventName("unmapped");
        adjust.logCreate_roleEvent("role1", "slots");
        adjust.logDownloadEvent("down1", "slots");
        adjust.logSpinEvent("spin1", "slots");
        adjust.logLevel5Event("lv5");
        adjust.logPurchasedEvent("buy1", 4.99f);
        // Expected order follows the calls. The revenue is the float widened to double, so 4.99f
        // prints as 4.989999771118164, not 4.99.
        assertEquals(Arrays.asList(
                "trackEvent token=tok5, callbackParameters={}, revenue=null null",
                "trackEvent token=role1, callbackParameters={gameName=slots}, revenue=null null",
                "trackEvent token=down1, callbackParameters={gameName=slots}, revenue=null null",
                "trackEvent token=spin1, callbackParameters={gameName=slots}, revenue=null null",
                "trackEvent token=lv5, callbackParameters={}, revenue=null null",
                "trackEvent token=buy1, callbackParameters={}, revenue=" + (double) 4.99f + " USD"), logs(Adjust.TAG));
        // getAfid must return the same adid that Adjust reports and must not be empty.
        assertEquals(Adjust.getAdid(), AdjustComponent.getAfid());
        assertFalse(AdjustComponent.getAfid().isEmpty());
    }
}
