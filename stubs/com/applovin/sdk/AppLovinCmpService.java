// Stand-in for the AppLovin SDK's consent management service: no consent platform is integrated
// here, so every flow answers with an error, on the main looper.
package com.applovin.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AppLovinCmpService {

    public interface OnCompletedListener {
        void onCompleted(AppLovinCmpError error);
    }

    public void showCmpForExistingUser(Activity activity, final OnCompletedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(new AppLovinCmpError("No consent platform is integrated.", ""));
            }
        });
    }
}
