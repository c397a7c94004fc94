// Stand-in for Firebase Analytics (the code's names: a is logEvent, b is setUserId): there is no
// analytics server here, so each event and user id is logged under TAG.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    public static final String TAG = "FirebaseAnalytics";

    public static class Event {
        public static final String SIGN_UP = "sign_up";
        public static final String LOGIN = "login";
        public static final String ADD_PAYMENT_INFO = "add_payment_info";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void a(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + params);
    }

    public void b(String id) {
        Log.i(TAG, "setUserId " + id);
    }
}
