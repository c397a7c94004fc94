/*
 * Robolectric tests for the AppLovin bridge, driving its static calls and reading either the ads
 * channel through said and adInfo or the SDK's log. They fix the order rules: units load only
 * after the SDK has initialized, a readiness check reloads a not-ready unit no more than once in
 * 30 seconds, shows fail until a unit is loaded and load the next one after closing, and only the
 * first consent call after the SDK loaded counts.
 */
package com.daldaza.applovin;

import static com.daldaza.Game.events;
import static com.daldaza.Game.idle;
import static com.daldaza.Game.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.SystemClock;

import com.applovin.sdk.AppLovinSdk;
import com.daldaza.Game;
import com.daldaza.common.ActivityBase;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ApplovinJavaBridgeTest {
    private static final String ADS = "ads-onCallbackEventAds";

    /**
     * Each ad event the game got, as "type result adPositionId" ("type adPositionId" for ad info).
     */
    private static List<String> said() throws Exception {
        // For example {"type":"isReady","result":"failed","adPositionId":"3"} becomes "isReady
        // failed 3".
        List<String> said = new ArrayList<>();
        for (JSONObject event : events(ADS)) {
            said.add(event.getString("type") + (event.has("result") ? " " + event.getString("result") : "")
                    + " " + event.getString("adPositionId"));
        }
        return said;
    }

    /**
     * Returns the adInfo of the first event of that type, or null when there is none.
     */
    private static String adInfo(String type) throws Exception {
        for (JSONObject event : events(ADS)) {
            if (event.getString("type").equals(type)) {
                return event.getString("adInfo");
            }
        }
        return null;
    }

    private static void startAndLoad() {
        Game.start();
        ApplovinJavaBridge.initSDK();
        idle();
        // Clearing the log drops the load events, since events reads from ShadowLog, so a test's
        // later said() sees only what came after loading.
        ShadowLog.clear();
    }

    @Test
    public void initSdkLoadsBothUnitsOnlyOnceTheSdkHasInitialized() throws Exception {
        ActivityController<ActivityBase> controller = Robolectric.buildActivity(ActivityBase.class).create();
        // A call made before the activity starts leaves no event even after resume and idle; the
        // second call, with the activity running, loads both units, and each reports position 0.
        ApplovinJavaBridge.initSDK();
        controller.start().resume();
        idle();
        assertEquals(Arrays.asList(), said());

        ApplovinJavaBridge.initSDK();
        idle();
        assertEquals(Arrays.asList("adLoadedInfo 0", "adLoadedInfo 0"), said());
        assertTrue(adInfo("adLoadedInfo").contains("adUnitId=006cb5e975b1ee46, format=INTER"));
    }

    /**
     * Instrumenting the component's package lets its System.currentTimeMillis follow the test's
     * clock, which is set to the real time as a device's is.
     */
    @Test
    @Config(instrumentedPackages = "com.daldaza.applovin")
    public void readinessIsAnsweredAndANotReadyUnitLoadsAtMostOnceIn30Seconds() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Game.start();
        ApplovinJavaBridge.isVideoReady("3");
        ApplovinJavaBridge.initSDK();
        ApplovinJavaBridge.isVideoReady("3");
        ApplovinJavaBridge.isPictureReady("4");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        ApplovinJavaBridge.isPictureReady("4");
        idle();
        ApplovinJavaBridge.isVideoReady("3");
        ApplovinJavaBridge.isPictureReady("4");
        idle();
        // Every check before idle fails because the loads run only when the looper idles; three
        // loads then finish, and the final two checks succeed.
        assertEquals(Arrays.asList("isReady failed 3", "isReady failed 3", "isPictureReady failed 4",
                "isPictureReady failed 4", "adLoadedInfo 0", "adLoadedInfo 0", "adLoadedInfo 0",
                "isReady success 3", "isPictureReady success 4"), said());
    }

    @Test
    public void showPlaysTheRewardedAdOnceReadyAndLoadsTheNext() throws Exception {
        Game.start();
        // Game.start alone never calls initSDK, so nothing is loaded and show answers failure at
        // once.
        ApplovinJavaBridge.show("7");
        idle();
        assertEquals(Arrays.asList("show failed 7"), said());

        // Starts a second activity and initializes the SDK there, replacing the static context
        // used by the bridge.
        startAndLoad();
        ApplovinJavaBridge.show("7");
        idle();
        // A rewarded show reports start, completion, reward and close, then loads the next ad for
        // the same position.
        assertEquals(Arrays.asList("adShowStart 7", "adShowCompletedInfo 7", "reward success 7", "videoClosed success 7",
                "adLoadedInfo 7"), said());
        // The placement holds the position as the string adPos and, when it is numeric, again as
        // the number adId.
        assertTrue(adInfo("adShowStart").contains("format=REWARDED, placement={\"adPos\":\"7\",\"adId\":7}"));
    }

    @Test
    public void thePlacementFallsBackToVideo01AndLeavesOutANonNumericAdId() throws Exception {
        startAndLoad();
        // An empty position falls back to Video01; a non-numeric position such as "bonus" keeps
        // adPos and has no adId.
        ApplovinJavaBridge.show("");
        idle();
        assertTrue(adInfo("adShowStart").endsWith("placement={\"adPos\":\"Video01\"}}"));

        // Without this, adInfo would return the first show's adShowStart event.
        ShadowLog.clear();
        ApplovinJavaBridge.show("bonus");
        idle();
        assertTrue(adInfo("adShowStart").endsWith("placement={\"adPos\":\"bonus\"}}"));
    }

    @Test
    public void showPicturePlaysTheInterstitialOnceReadyAndLoadsTheNext() throws Exception {
        Game.start();
        ApplovinJavaBridge.showPicture("5");
        idle();
        assertEquals(Arrays.asList("showPicture failed 5"), said());

        startAndLoad();
        ApplovinJavaBridge.showPicture("5");
        idle();
        // The interstitial sequence has no reward event, and its close is reported as
        // pictureClosed.
        assertEquals(Arrays.asList("adShowStart 5", "adShowCompletedInfo 5", "pictureClosed success 5", "adLoadedInfo 5"),
                said());
        assertTrue(adInfo("adShowStart").contains("format=INTER, placement={\"adPos\":\"5\",\"adId\":5}"));
    }

    @Test
    public void consentIsSetByTheFirstCallAfterTheSdkHasLoaded() {
        ActivityController<ActivityBase> controller = Robolectric.buildActivity(ActivityBase.class).create();
        // Made before the activity starts, this call leaves no consent log line; of the two calls
        // after loading only the first, with "1", is logged, as true.
        ApplovinJavaBridge.gdprSDK("0");
        controller.start().resume();
        idle();
        ApplovinJavaBridge.gdprSDK("1");
        ApplovinJavaBridge.gdprSDK("0");
        List<String> consent = new ArrayList<>(logs(AppLovinSdk.TAG));
        // Keeps only the consent lines, because the SDK log also holds other calls such as
        // initializeSdk.
        consent.removeIf(message -> !message.startsWith("setHasUserConsent"));
        assertEquals(Arrays.asList("setHasUserConsent true"), consent);
    }

    @Test
    public void setUserIdHandsTheIdToTheSdk() {
        Game.start();
        ApplovinJavaBridge.setUserId("u-42");
        assertTrue(logs(AppLovinSdk.TAG).contains("setUserIdentifier u-42"));
    }

    @Test
    public void getIdfaReportsTheAdIdWithTheSystemVersionAndModel() throws Exception {
        ActivityBase activity = Game.start().get();
        ApplovinJavaBridge.getIdfa();
        idle();
        JSONObject report = events(ADS).get(0);
        assertEquals("report", report.getString("type"));
        assertEquals("success", report.getString("result"));
        // The report is one string of three name:value pairs joined by semicolons, in the order
        // advertisingId, systemVersion, deviceModel.
        assertEquals("advertisingId:" + AdvertisingIdClient.getAdvertisingIdInfo(activity).getId()
                + ";systemVersion:" + Build.VERSION.RELEASE + ";deviceModel:" + Build.MODEL, report.getString("idfa"));
    }

    @Test
    public void getIlrdKeepsTheRawData() {
        Game.start();
        ApplovinJavaBridge.getILRD("{\"revenue\":0.01}");
        // The raw data is logged unchanged under the component's own tag.
        assertTrue(logs("ApplovinComponent").contains("onILRD:{\"revenue\":0.01}"));
    }
}
