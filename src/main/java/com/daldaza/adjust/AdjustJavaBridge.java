package com.daldaza.adjust;

import android.util.Log;

import com.daldaza.common.ActivityBase;
import com.daldaza.common.Component;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdjustJavaBridge {
    private static final String TAG = "AdjustJB";

    /**
     * Adjust's adid is sent under the key "afid" in an "appsflyerID" event on
     * google-analytics-callback-events.
     */
    static void onAppsflyerID(String afid, String data) {
        // The raw data is logged in full.
        Log.d(TAG, "onAppsflyerID afid:" + afid + ",rawData:" + data);
        Component compon = getCompon();
        if (compon != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("name", "appsflyerID");
            params.put("afid", afid);
            params.put("rawData", data);
            // Listeners on this shared channel tell this answer apart by its "name" entry.
            compon.dispatchEvent("google-analytics-callback-events", params);
        }
    }

    /**
     * Uses the first registered AdjustComponent; returns null when there is no context or none is
     * registered, and callers then silently do nothing.
     */
    private static AdjustComponent getCompon() {
        if (ActivityBase.getContext() != null) {
            List<Component> components = ActivityBase.getContext().getComponentManager().findComponent(AdjustComponent.class);
            if (components != null && components.size() > 0) {
                // With several AdjustComponents registered, only the first that findComponent
                // returns is used.
                return (AdjustComponent) components.get(0);
            }
        }
        return null;
    }

    /**
     * Hops to the UI thread, where the component answers through onAppsflyerID.
     */
    public static void getAppsflyerID(final String data) {
        Log.i(TAG, "getAppsflyerID data:" + data);
        final AdjustComponent compon = getCompon();
        if (compon != null) {
            // getContext is not null here, because getCompon only finds a component when the
            // context is set.
            ActivityBase.getContext().runOnUiThread(new Runnable() {
                public void run() {
                    compon.getAppsflyerID(data);
                }
            });
        }
    }
}
