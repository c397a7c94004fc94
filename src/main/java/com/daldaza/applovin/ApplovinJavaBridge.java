/*
 * Static entry points let the front end drive ApplovinComponent, and package-private helpers turn
 * ad results into events sent back out. Each public method finds the first ApplovinComponent
 * registered with the current ActivityBase and posts the call to the UI thread. When there is no
 * activity or component, the call is dropped silently. The helpers build a map of fields and
 * dispatch it through that same component, all but one under the event name
 * ads-onCallbackEventAds.
 */
package com.daldaza.applovin;

import com.daldaza.common.ActivityBase;
import com.daldaza.common.Component;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplovinJavaBridge {

    /**
     * Like every public entry point here, it resolves the component at call time and posts the
     * work to the UI thread, so component methods that touch the SDK and its fields run there.
     */
    public static void gdprSDK(String accepted) {
        ApplovinComponent compon = getCompon();
        if (compon != null) {
            ActivityBase.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    compon.gdprSDK(accepted);
                }
            });
        }

    }

    /**
     * Returns the first match when more than one ApplovinComponent is registered, and null when
     * there is no current activity or no match.
     */
    private static ApplovinComponent getCompon() {
        if (ActivityBase.getContext() != null) {
            List<Component> components = ActivityBase.getContext().getComponentManager().findComponent(ApplovinComponent.class);
            if (components != null && components.size() > 0) {
                return (ApplovinComponent) components.get(0);
            }
        }
        return null;
    }

    /**
     * The data is handed to the component only; no event is dispatched from here.
     */
    public static void getILRD(String ilrdRawData) {
        ApplovinComponent compon = getCompon();
        if (compon != null) {
            ActivityBase.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    compon.onILRD(ilrdRawData);
                }
            });
        }
    }

    /**
     * The advertising ID comes back later through onGAID, not as a return value.
     */
    public static void getIdfa() {

        ApplovinComponent compon = getCompon();
        if (compon != null) {
            ActivityBase.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    compon.getIdfa();
                }
            });
        }
    }

    /**
     * Has no effect until the SDK init callback has fired, because the component's initSDK checks
     * isSDKLoaded.
     */
    public static void initSDK() {
        ApplovinComponent compon = getCompon();
        if (compon != null) {
            ActivityBase.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    compon.initSDK();
                }
            });
        }
    }

    /**
     * The answer comes back as an isPictureReady event through onShowJsByAdPositionId.
     */
    public static void isPictureReady(String adPositionId) {
        ApplovinComponent compon = getCompon();
        if (compon != null) {
            ActivityBase.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    compon.isPictureReady(adPositionId);
                }
            });
        }
    }

    public static void isVideoReady(String adPositionId) {
        ApplovinComponent compon = getCompon();
        if (compon != null) {
            ActivityBase.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    compon.isVideoReady(adPositionId);
                }
            });
        }
    }

    /**
     * Forwards the id to the SDK's user identifier setting on the UI thread.
     */
    public static void setUserId(String uid) {
        ApplovinComponent compon = getCompon();
        if (compon != null) {
            ActivityBase.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    compon.setUserId(uid);
                }
            });
        }
    }

    /**
     * Results come back asynchronously as events carrying the same position id.
     */
    public static void show(String adPositionId) {
        ApplovinComponent compon = getCompon();
        if (compon != null) {
            ActivityBase.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    compon.show(adPositionId);
                }
            });
        }
    }

    public static void showPicture(String adPositionId) {
        ApplovinComponent compon = getCompon();
        if (compon != null) {
            ActivityBase.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    compon.showPicture(adPositionId);
                }
            });
        }
    }



    // # ---------------------- # //
    // # 前台處理
    // # ---------------------- # //

    static void onNetworkJs(String type, String result, String channel, String adPositionId) {
        // Adds a channel field to the usual selfNew event. The component serves only as the
        // dispatcher, so no event is sent when none is registered.
        Component compon = getCompon();
        if (compon != null) {
            Map<String, Object> events = new HashMap<String, Object>();
            events.put("name", "selfNew");
            events.put("type", type);
            events.put("result", result); //success or failed
            events.put("channel", channel);
            events.put("adPositionId", adPositionId);

            compon.dispatchEvent("ads-onCallbackEventAds", events);
        }
    }

    /**
     * Sends the position id as the integer 0 rather than a string, unlike onShowJsByAdPositionId.
     */
    static void onShowJs(String type, String result) {
        Component compon = getCompon();
        if (compon != null) {
            Map<String, Object> events = new HashMap<String, Object>();
            events.put("name", "selfNew");
            events.put("type", type);
            events.put("result", result); //success or failed
            events.put("adPositionId", 0);

            compon.dispatchEvent("ads-onCallbackEventAds", events);
        }
    }

    /**
     * Main status event for show, showPicture and readiness calls, with result carrying success or
     * failed.
     */
    static void onShowJsByAdPositionId(String type, String result, String adPositionId) {
        Component compon = getCompon();
        if (compon != null) {
            Map<String, Object> events = new HashMap<String, Object>();
            events.put("name", "selfNew");
            events.put("type", type);
            events.put("result", result); //success or failed
            events.put("adPositionId", adPositionId);

            compon.dispatchEvent("ads-onCallbackEventAds", events);
        }
    }

    /**
     * Carries the ad's toString text instead of a result; it is used for load, start, click,
     * completion and break events.
     */
    static void onShowJsByAdInfo(String type, String adPositionId, String adInfo) {
        Component compon = getCompon();
        if (compon != null) {
            Map<String, Object> events = new HashMap<String, Object>();
            events.put("name", "selfNew");
            events.put("type", type);
            events.put("adPositionId", adPositionId);
            events.put("adInfo", adInfo);

            compon.dispatchEvent("ads-onCallbackEventAds", events);
        }
    }

    /**
     * Has no name key, unlike the other events on this channel. Type report and result success are
     * sent even when the advertising ID inside the string is empty.
     */
    static void onGAID(String advertisingInfo) {
        Component compon = getCompon();
        if (compon != null) {
            Map<String, Object> events = new HashMap<String, Object>();
            events.put("type", "report");
            events.put("result", "success");
            events.put("idfa", advertisingInfo);

            compon.dispatchEvent("ads-onCallbackEventAds", events);
        }
    }



    /**
     * Goes out under a separate event name, google-analytics-callback-events, with the revenue as
     * a number.
     */
    static void onILRD(double revenue, String all, String rawData) {
        Component compon = getCompon();
        if (compon != null) {
            Map<String, Object> events = new HashMap<String, Object>();
            events.put("name", "adView");
            events.put("revenue", revenue);
            events.put("all", all);
            events.put("rawData", rawData);

            compon.dispatchEvent("google-analytics-callback-events", events);
        }
    }

}
