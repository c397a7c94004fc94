// Stand-in for the AppLovin SDK: there is no ad server here. Initialization answers on the main
// looper; what the caller hands it is logged under TAG.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    public static final String TAG = "AppLovinSdk";
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    /**
     * The settings are ignored here, unlike the AppLovin SDK, which applies them.
     */
    public static AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        return INSTANCE;
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        Log.i(TAG, "initializeSdk");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitialized(INSTANCE.getConfiguration());
            }
        });
    }

    public void setMediationProvider(String mediationProvider) {
        Log.i(TAG, "setMediationProvider " + mediationProvider);
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return new AppLovinSdkConfiguration();
    }

    public AppLovinUserService getUserService() {
        return new AppLovinUserService();
    }

    public AppLovinCmpService getCmpService() {
        return new AppLovinCmpService();
    }

    /**
     * Opens no screen here, unlike the AppLovin SDK, which shows its mediation debugger.
     */
    public void showMediationDebugger() {
        Log.i(TAG, "showMediationDebugger");
    }

    public void setUserIdentifier(String userIdentifier) {
        Log.i(TAG, "setUserIdentifier " + userIdentifier);
    }
}
