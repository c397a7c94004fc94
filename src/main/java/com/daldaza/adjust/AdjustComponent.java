/*
 * Connects the Adjust attribution SDK to the app's component lifecycle: onCreate builds the SDK
 * config, registers an attribution listener and applies the stored GDPR choice, while the log and
 * track methods send events by token. getAppsflyerID and the attribution listener share two static
 * fields: conversionData holds the latest attribution JSON, and rawData holds a "register" request
 * that arrived before any attribution. Whichever of the two runs second merges conversionData into
 * the request JSON and passes it with the ad id to AdjustJavaBridge.onAppsflyerID. Non-register
 * requests are forwarded at once, without attribution.
 */
package com.daldaza.adjust;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnAttributionChangedListener;
import com.daldaza.common.ActivityBase;
import com.daldaza.common.Component;
import com.daldaza.common.LoggerUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustComponent extends Component {
    private static final String TAG = AdjustComponent.class.getSimpleName();

    /**
     * Lookup from event names to event tokens used by trackEventName; a name with no entry, or
     * with an empty token, sends nothing.
     */
    private static Map<String,String> eventMap = new HashMap<>();
    /**
     * Name of the SharedPreferences file read by getGdprConsent; GDPR_CONSENT_KEY is the int entry
     * inside it.
     */
    private static final String GDPR_KEY = "gdpr.key";
    private static final String GDPR_CONSENT_KEY = "gdpr_consent";

    /**
     * Latest attribution JSON text; null until the first attribution callback, and "" if that
     * callback delivered a null attribution.
     */
    private static String conversionData = null;
    /**
     * A register request waiting for attribution; it is set only while conversionData is null and
     * is cleared as soon as the listener forwards it.
     */
    private static String rawData = null;
    /**
     * Every key is always written: a null string field becomes "" and a null or NaN costAmount
     * becomes 0.0. On a JSONException the partly filled object is still returned.
     */
    private JSONObject extractInstallReferrerJSON(AdjustAttribution data) {
        JSONObject installData = new JSONObject();
        try {
            installData.put("jsonv", "v90");
            installData.put("trackerToken", data.trackerToken != null ? data.trackerToken : "");
            installData.put("trackerName", data.trackerName != null ? data.trackerName : "");
            installData.put("network", data.network != null ? data.network : "");
            installData.put("campaign", data.campaign != null ? data.campaign : "");
            installData.put("adgroup", data.adgroup != null ? data.adgroup : "");
            installData.put("creative", data.creative != null ? data.creative : "");
            installData.put("clickLabel", data.clickLabel != null ? data.clickLabel : "");
            installData.put("adid", data.adid != null ? data.adid: "");
            installData.put("costType", data.costType != null ? data.costType : "");
            installData.put("costAmount", (data.costAmount != null && !Double.isNaN(data.costAmount)) ? data.costAmount : 0.0d);
            installData.put("costCurrency", data.costCurrency != null ? data.costCurrency : "");
            installData.put("fbInstallReferrer", data.fbInstallReferrer != null ? data.fbInstallReferrer : "");
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.d(TAG, "extractInstallReferrerJSON JSONException error:" + ex.getMessage());
        }
        return installData;
    }

    public static String getAfid() {
        String afid = Adjust.getAdid();
        Log.i(TAG, "getAppsflyerID afid:" + afid);
        // Null is mapped to "" so callers always get a string.
        afid = afid == null ? "" : afid;
        Log.i(TAG, "after getAppsflyerID afid:" + afid);
        return afid;
    }

    private boolean getGdprConsent() {
        SharedPreferences sharedPreferences = ActivityBase.getContext().getSharedPreferences(GDPR_KEY, Context.MODE_PRIVATE);
        // A missing entry defaults to 1, so consent counts as granted unless 0 has been saved.
        int value = sharedPreferences.getInt(GDPR_CONSENT_KEY, 1);
        return value != 0;
    }

    /**
     * Returns true only when data parses as JSON whose idfaName is exactly "register"; malformed
     * JSON or a missing field gives false.
     */
    private boolean isRegister(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String idfaName = jsonObject.optString("idfaName");
            Log.i(TAG, "isRegister idfaName:" + idfaName);
            if ("register".equals(idfaName)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void gdprSDK(boolean gdprConsent) {
        // Only a refusal has an effect, by asking the SDK to forget this device; true leaves the
        // SDK untouched.
        if (!gdprConsent) {
            Adjust.gdprForgetMe(ActivityBase.getContext());
        }
    }

    void getAppsflyerID(String data) {
        Log.i(TAG, "getAppsflyerID data:" + data);
        String appsflyerID = Adjust.getAdid();
        Log.i(TAG, "getAppsflyerID appsflyerID:" + appsflyerID);
        appsflyerID = appsflyerID == null ? "" : appsflyerID;
        Log.i(TAG, "after getAppsflyerID appsflyerID:" + appsflyerID);
        String finalData = data;
        // Register requests must carry attribution, so they wait for it when it is not yet known.
        if (isRegister(data)) {
            if (conversionData == null) {
                // The request is held for the listener; a second register call before attribution
                // arrives replaces the first one.
                rawData = data;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // conversionData is stored as a string, so the result holds nested JSON text,
                    // not an object.
                    jsonObject.put("conversionData", conversionData);
                    finalData = jsonObject.toString();
                    Log.i(TAG, "getAppsflyerID 1 after data:" + finalData);
                    AdjustJavaBridge.onAppsflyerID(appsflyerID, finalData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            AdjustJavaBridge.onAppsflyerID(appsflyerID, finalData);
        }
    }

    @Override
    public void init() {
        ActivityBase.getContext().attach(this);
    }


	public void logCreate_roleEvent(String eventToken, String gameName) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        adjustEvent.addCallbackParameter("gameName", gameName);
        Adjust.trackEvent(adjustEvent);
    }
	
	public void logDownloadEvent(String eventToken, String gameName) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        adjustEvent.addCallbackParameter("gameName", gameName);
        Adjust.trackEvent(adjustEvent);
    }

    public void logLevel5Event(String level) {
        trackEvent(level);
    }
	
	
	/**
	 * Revenue is always reported in USD.
	 */
	public void logPurchasedEvent(String eventToken, Float revenue) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        adjustEvent.setRevenue(revenue, "USD");
        Adjust.trackEvent(adjustEvent);
    }

    public void logSpinEvent(String eventToken, String gameName) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        adjustEvent.addCallbackParameter("gameName", gameName);
        Adjust.trackEvent(adjustEvent);
    }
	

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        super.onCreate(activity, bundle);
		String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(activity, appToken, environment);
		config.setAppSecret(0L, 0L, 0L, 0L, 0L);
        // Asks the SDK to include cost data, which fills costType, costAmount and costCurrency in
        // extractInstallReferrerJSON.
        config.needsCost = true;
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                String data="";
                if(attribution != null){
                    data = extractInstallReferrerJSON(attribution).toString();
                }
                Log.d(TAG, "onConversionDataSuccess conversionData: " + data);
                // Stored before the rawData check so that later getAppsflyerID calls can merge
                // right away instead of waiting.
                conversionData = data;
                if (rawData != null) {
                    String finalData = rawData;
                    // Cleared before forwarding so the held request is sent only once, even if
                    // attribution changes again later.
                    rawData = null;
                    String appsflyerID = Adjust.getAdid();
                    appsflyerID = appsflyerID == null ? "" : appsflyerID;
                    Log.i(TAG, "after onConversionDataSuccess appsflyerID:" + appsflyerID);
                    try {
                        JSONObject jsonObject = new JSONObject(finalData);
                        jsonObject.put("conversionData", conversionData);
                        finalData = jsonObject.toString();
                        Log.i(TAG, "getAppsflyerID 2 after data:" + finalData);
                        AdjustJavaBridge.onAppsflyerID(appsflyerID, finalData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The listener is attached to config before this call, because the config is handed to the
        // SDK here.
        Adjust.onCreate(config);
        // Consent is applied only after the SDK has been created from the config.
        gdprSDK(getGdprConsent());
    }
	
	public void trackEvent(String eventToken){
        LoggerUtil.d(TAG, "trackEvent" + eventToken);
        AdjustEvent event = new AdjustEvent(eventToken);
        Adjust.trackEvent(event);
    }

    /**
     * Example: a name with no map entry gives a null token, TextUtils.isEmpty(null) is true, and
     * so nothing is tracked.
     */
    public void trackEventName(String eventName) {
        String eventToken = eventMap.get(eventName);
        LoggerUtil.d(TAG, "trackEventName eventName:" + eventName + ",eventToken:" + eventToken);
        if (!TextUtils.isEmpty(eventToken)) {
            trackEvent(eventToken);
        }
    }


}
