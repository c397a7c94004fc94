// Stand-in for the AppLovin SDK's privacy settings: the consent it is given is logged under
// AppLovinSdk.TAG.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {

    /**
     * Only logs; the real SDK keeps this consent.
     */
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        Log.i(AppLovinSdk.TAG, "setHasUserConsent " + hasUserConsent);
    }
}
