// Stand-in for AppLovin MAX's interstitial ad. There is no ad network here and it always fills:
// loadAd delivers onAdLoaded and the ad turns ready; showAd on a ready ad uses it up and delivers
// onAdDisplayed then onAdHidden; showAd on an ad that is not ready delivers onAdDisplayFailed.
// Every callback comes on the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    final String adUnitId;
    final Activity activity;
    private final String format;
    private final Handler handler = new Handler(Looper.getMainLooper());
    MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this(adUnitId, activity, "INTER");
    }

    MaxInterstitialAd(String adUnitId, Activity activity, String format) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Never calls onAdLoadFailed, which the real SDK calls when no ad fills or loading fails.
     */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onAdLoaded(new MaxAd(adUnitId, format, null));
            }
        });
    }

    public void showAd(String placement) {
        final MaxAd ad = new MaxAd(adUnitId, format, placement);
        final boolean wasReady = ready;
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wasReady) {
                    play(ad);
                } else {
                    listener.onAdDisplayFailed(ad, new MaxError(-24, "The ad is not ready."));
                }
            }
        });
    }

    void play(MaxAd ad) {
        listener.onAdDisplayed(ad);
        listener.onAdHidden(ad);
    }
}
