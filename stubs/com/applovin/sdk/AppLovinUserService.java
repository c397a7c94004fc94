// Stand-in for the AppLovin SDK's user service: there is no consent dialog to show, so it is
// dismissed at once, on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinUserService {

    public interface OnConsentDialogDismissListener {
        void onDismiss();
    }

    public void showConsentDialog(Context context, final OnConsentDialogDismissListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDismiss();
            }
        });
    }
}
