/*
 * Sends analytics events to Firebase and fetches the Google advertising id for the native bridge.
 * init attaches the component to the shared ActivityBase so it receives lifecycle calls, and
 * onCreate obtains the FirebaseAnalytics instance that trackEvent needs, so events must arrive
 * after onCreate. getIdfa stores the caller's data in a static field, then an AsyncTask reads the
 * id off the main thread and hands the id and the stored data to GoogleAnalyticsJavaBridge.onGAID.
 */
package com.daldaza.googleanalytics;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.daldaza.common.ActivityBase;
import com.daldaza.common.Component;
import com.daldaza.common.LoggerUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAnalyticsComponent extends Component {
    private static final String TAG = "GoogleAnalyticsCP";
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Shared by getIdfa and MyTask.onPostExecute; a second getIdfa before the first task finishes
     * overwrites it, so both results carry the newer data.
     */
    private static String idfaData;

    @Override
    public void init() {
        ActivityBase.getContext().attach(this);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    void getIdfa(String data) {
        idfaData = data;
        new MyTask(ActivityBase.getContext()).execute();
    }

    /**
     * Static, and holding only a weak reference, so a pending lookup does not keep the activity
     * alive; the result is dropped if the activity is gone or finishing.
     */
    private static class MyTask extends AsyncTask<Void, Void, String> {
        private WeakReference<ActivityBase> activityReference;
        MyTask(ActivityBase context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String result = "";
            LoggerUtil.d(TAG, "MyTask doInBackground.");
            AdvertisingIdClient.Info advertisingIdInfo = null;
            try {
                // Blocks while Play services answers; each caught failure leaves the info null, so
                // the task returns an empty string.
                advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(ActivityBase.getContext().getApplicationContext());
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            if (advertisingIdInfo != null) {
                try {
                    // With limit ad tracking on, an empty string is reported instead of the id.
                    result = advertisingIdInfo.isLimitAdTrackingEnabled() ? "" : advertisingIdInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String advertId) {
            ActivityBase activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            LoggerUtil.d(TAG, "advertId:" + advertId);

            // Turns null into an empty string so onGAID never receives null for either value.
            if (TextUtils.isEmpty(advertId)) {
                advertId = "";
            }
            if (TextUtils.isEmpty(idfaData)) {
                idfaData = "";
            }
            GoogleAnalyticsJavaBridge.onGAID(advertId, idfaData);
        }
    }

    /**
     * Expects JSON such as {"event":3,"params":{"name":"level_up","score":"10"}}; params may be a
     * nested object or a JSON string, because optString yields its text either way, and that
     * example puts both keys in the Bundle and logs an event named level_up.
     */
    void trackEvent(String data) {
        Bundle params = new Bundle();
        String name = "none";
        try {
            JSONObject obj = new JSONObject(data);
            // A missing params key gives an empty string, whose parse throws; the catch then
            // leaves name as none, and an empty Bundle is still logged under that name.
            JSONObject param = new JSONObject(obj.optString("params"));
            Iterator< String > iterator = param.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = param.getString(key);
                Log.i(TAG, key + " : " + value);
                params.putString(key, value);
            }
            // optInt gives 0 when event is absent, so such data logs a sign-up; codes outside 0 to
            // 4 keep the name none.
            int eventType = obj.optInt("event");
            if (eventType == 0) {
                name = FirebaseAnalytics.Event.SIGN_UP;
            } else if (eventType == 1) {
                name = FirebaseAnalytics.Event.LOGIN;
            } else if (eventType == 2) {
                name = FirebaseAnalytics.Event.ADD_PAYMENT_INFO;
            } else if (eventType == 3) {
                name = params.getString("name");
            } else if (eventType == 4) {
                name = params.getString("uid");
                mFirebaseAnalytics.b(name);
                Log.i(TAG, "uid pushEvent: " + name);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "pushEvent: " + name);
        Log.i(TAG, "params: " + params);
        mFirebaseAnalytics.a(name, params);
    }
}
