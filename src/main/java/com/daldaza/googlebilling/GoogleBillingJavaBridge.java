/*
 * Relays in-app billing calls to GoogleBillingComponent and sends its results back out as
 * pay-js-events. Public static methods look up the first registered component and run the matching
 * method on the UI thread; package-private *OnJs methods go the other way, posting a dispatch to
 * the GL thread whose map carries componId, name and value. The static comsumeDelayCount links
 * consume and recharge: recharge resets it, and each consume takes the next two-second slot. When
 * no component is registered, calls are skipped and the status queries answer false.
 */
package com.daldaza.googlebilling;

import android.util.Log;

import com.daldaza.common.ActivityBase;
import com.daldaza.common.Component;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleBillingJavaBridge {
    /**
     * Reuses the component's class name so that bridge and component logs share one tag.
     */
    private static final String TAG = GoogleBillingComponent.class.getSimpleName();
    /**
     * Fixed id stamped into every pay-js-events map this class sends.
     */
    private static final String COMPON_ID = "100";
    /**
     * Starts at -1 so that the first consume gets slot 0; only recharge resets it, so without a
     * recharge the delay keeps growing with each consume.
     */
    public static int comsumeDelayCount = -1;

    public static void startSetup() {
        Log.d(TAG, "java bridge startSetup");
        final GoogleBillingComponent compon = getCompon();
        if (compon != null) {
            ActivityBase.getContext().runOnUiThread(new Runnable() {
                public void run() {
                    compon.startSetup();
                }
            });
        }
    }

    public static void consume(final String sku){
        Log.d(TAG, "java bridge consume");
        // Incremented even when no component is found, so a skipped call still uses up a slot;
        // slots 0, 1 and 2 give delays of 50, 2050 and 4050 ms.
        comsumeDelayCount ++;
        Log.d(TAG, "java bridge consume comsumeDelayCount:" + comsumeDelayCount);
        final GoogleBillingComponent compon = getCompon();
        if (compon != null) {
            // successive consumes are staggered two seconds apart
            ActivityBase.getContext().runOnUiThreadDelay(new Runnable() {
                public void run() {
                    compon.consume(sku);
                }
            }, comsumeDelayCount * 2000 + 50);
        }
    }

    /**
     * Answers with the text true or false rather than a boolean, and with false when no component
     * is registered.
     */
    public static String isSetuped() {
        String isSetuped = "false";
        GoogleBillingComponent compon = getCompon();
        if (compon != null) {
            isSetuped = String.valueOf(compon.isSetuped());
        }
        return isSetuped;
    }

    public static String isSupported() {
        String isSupported = "false";
        GoogleBillingComponent compon = getCompon();
        if (compon != null) {
            isSupported = String.valueOf(compon.isSupported());
        }
        return isSupported;
    }

    public static void loadingGoods(final String data) {
        Log.d(TAG, "java bridge loading goods");
        final GoogleBillingComponent compon = getCompon();
        if (compon != null) {
            ActivityBase.getContext().runOnUiThread(new Runnable() {
                public void run() {
                    compon.loadingGoods(data);
                }
            });
        }
    }

    public static void recharge(final String data) {
        // Resetting here means the first consume after a recharge waits only 50 ms.
        comsumeDelayCount = -1;
        final GoogleBillingComponent compon = getCompon();
        if (compon != null) {
            ActivityBase.getContext().runOnUiThread(new Runnable() {
                public void run() {
                    compon.recharge(data);
                }
            });
        }
    }

    static void setupOnJs(final String data) {
        ActivityBase.getContext().runOnGLThread(new Runnable() {
            public void run() {
                Log.d(TAG, "callback setup 2");
                dispatchEvent("setup", data);
            }
        });
    }

    static void loadGoodsOnJs(final String data) {
        ActivityBase.getContext().runOnGLThread(new Runnable() {
            public void run() {
                dispatchEvent("loadGoods", data);
            }
        });
    }

    static void rechargeOnJs(final String data) {
        ActivityBase.getContext().runOnGLThread(new Runnable() {
            public void run() {
                dispatchEvent("recharge", data);
            }
        });
    }

    /**
     * Unlike the other callbacks, builds its map itself: the product id goes under errCode and the
     * numeric error, as text, under err; the component is looked up only when the runnable runs on
     * the GL thread.
     */
    static void rechargeOnJsFailed(final String productId, final int err) {
        // The try covers reading the context and posting the runnable.
        try {
            ActivityBase.getContext().runOnGLThread(new Runnable() {
                public void run() {
                    Component compon = getCompon();
                    if (compon != null) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("componId", COMPON_ID);
                        params.put("name", "recharge");
                        params.put("value", "failed");
                        params.put("errCode", productId);
                        params.put("err", String.valueOf(err));
                        compon.dispatchEvent("pay-js-events", params);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void deliveryOnJs(final String data) {
        ActivityBase.getContext().runOnGLThread(new Runnable() {
            public void run() {
                dispatchEvent("delivery", data);
            }
        });
    }

    static void consumeOnJs(final String data) {
        ActivityBase.getContext().runOnGLThread(new Runnable() {
            public void run() {
                dispatchEvent("comsume", data);
            }
        });
    }

    /**
     * Runs on whichever thread calls it, which is the GL thread for the *OnJs methods; the value
     * string is passed through unchanged, and nothing is sent when no component is registered.
     */
    static void dispatchEvent(String name, String value) {
        Component compon = getCompon();
        if (compon != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("componId", COMPON_ID);
            params.put("name", name);
            params.put("value", value);
            compon.dispatchEvent("pay-js-events", params);
        }
    }

    public static void dispose() {
        final GoogleBillingComponent compon = getCompon();
        if (compon != null) {
            ActivityBase.getContext().runOnUiThread(new Runnable() {
                public void run() {
                    compon.dipose();
                }
            });
        }
    }

    /**
     * Returns null with no context or no registered component; otherwise it returns the first
     * registered one.
     */
    private static GoogleBillingComponent getCompon() {
        GoogleBillingComponent compon = null;
        if (ActivityBase.getContext() != null) {
            List<Component> components = ActivityBase.getContext().getComponentManager().findComponent(GoogleBillingComponent.class);
            if (components != null && components.size() > 0) {
                compon = (GoogleBillingComponent) components.get(0);
            }
        }
        return compon;
    }
}
