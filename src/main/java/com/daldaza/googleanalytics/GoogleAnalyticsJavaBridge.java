/*
 * Static entry points for the native side: getIdfa and trackEvent find the first registered
 * GoogleAnalyticsComponent and run its method on the UI thread, while onGAID carries the
 * advertising id back as a google-analytics-callback-events dispatch. With no context or no such
 * component, every method does nothing.
 */
package com.daldaza.googleanalytics;

import android.util.Log;

import com.daldaza.common.ActivityBase;
import com.daldaza.common.Component;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalyticsJavaBridge {
    private static final String TAG = "GoogleAnalyticsJB";

    static void onGAID(String gaid, String idfaData) {
        Log.d(TAG, "onGAID result:" + gaid + ",rawData:" + idfaData);
        Component compon = getCompon();
        if (compon != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("name", "register");
            // The Google advertising id goes under the idfa key, and the caller's original data is
            // echoed back as rawData.
            params.put("idfa", gaid);
            params.put("rawData", idfaData);
            compon.dispatchEvent("google-analytics-callback-events", params);
        }
    }

    /**
     * Returns null with no context or no registered component; when several are registered, only
     * the first is used.
     */
    private static GoogleAnalyticsComponent getCompon() {
        GoogleAnalyticsComponent compon = null;
        if (ActivityBase.getContext() != null) {
            List<Component> components = ActivityBase.getContext().getComponentManager().findComponent(GoogleAnalyticsComponent.class);
            if (components != null && components.size() > 0) {
                compon = (GoogleAnalyticsComponent) components.get(0);
            }
        }
        return compon;
    }

    public static void getIdfa(final String data) {
        Log.i(TAG, "getIdfa data:" + data);
        final GoogleAnalyticsComponent compon = getCompon();
        if (compon != null) {
            // The UI thread is where the component starts its AsyncTask.
            ActivityBase.getContext().runOnUiThread(new Runnable() {
                public void run() {
                    compon.getIdfa(data);
                }
            });
        }
    }

    public static void trackEvent(final String data) {
        Log.i(TAG,"trackEvent");
        final GoogleAnalyticsComponent compon = getCompon();
        if (compon != null){
            ActivityBase.getContext().runOnUiThread(new Runnable() {
                public void run() {
                    compon.trackEvent(data);
                }
            });
        }
    }
}
