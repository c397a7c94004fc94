// Stand-in for the Adjust SDK: there is no attribution server here. onCreate gives the install an
// adid (random, kept in the app's preferences across starts) and then delivers an organic install's
// attribution on the main looper; trackEvent and gdprForgetMe log what they got under TAG, and a
// forgotten device tracks nothing more.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class Adjust {
    public static final String TAG = "Adjust";
    private static SharedPreferences prefs;
    private static String adid;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("adjust", Context.MODE_PRIVATE);
    }

    public static void onCreate(final AdjustConfig config) {
        prefs = prefs(config.context);
        adid = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String id = prefs.getString("adid", null);
                if (id == null) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("adid", id).apply();
                }
                adid = id;
                AdjustAttribution attribution = new AdjustAttribution();
                attribution.network = "Organic";
                attribution.adid = id;
                if (config.listener != null) {
                    config.listener.onAttributionChanged(attribution);
                }
            }
        });
    }

    public static String getAdid() {
        return adid;
    }

    public static void trackEvent(AdjustEvent event) {
        if (prefs != null && !prefs.getBoolean("forgotten", false)) {
            Log.i(TAG, "trackEvent " + event);
        }
    }

    public static void gdprForgetMe(Context context) {
        prefs(context).edit().putBoolean("forgotten", true).apply();
        Log.i(TAG, "gdprForgetMe");
    }
}
