/*
 * Drives AppLovin MAX rewarded-video and interstitial ads for the host activity and reports their
 * life cycle as events through ApplovinJavaBridge. onCreate starts SDK initialization and builds
 * both ad objects with their listeners. Once the SDK's init callback has set isSDKLoaded, initSDK
 * marks the component ready and starts the first loads. Readiness checks and show requests arrive
 * from the bridge on the UI thread; when nothing is loaded they trigger throttled reloads, and
 * every event is tagged with the shared adPositionId of the most recent show call. The component
 * also applies GDPR consent and reports the device's advertising ID through a background task.
 */
package com.daldaza.applovin;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinUserService;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.daldaza.common.ActivityBase;
import com.daldaza.common.Component;
import com.daldaza.common.LoggerUtil;
import com.daldaza.common.functions.SendEMail;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplovinComponent extends Component {
    private static final String TAG = ApplovinComponent.class.getSimpleName();

    /**
     * Set only by the SDK initialization callback in onCreate; initSDK and gdprSDK do nothing
     * until it is true.
     */
    private boolean isSDKLoaded;
    /**
     * Set once by initSDK. Until then every readiness check answers false, and fetchPic and
     * fetchVideo are never reached through them.
     */
    private boolean isInit = false;

    /**
     * Ad unit identifiers, the first for the rewarded ad and the second for the interstitial ad.
     */
    private static final String VIDEO_UNIT_ID = "47c2e89abb427f03";
    private static final String PICTURE_UNIT_ID = "006cb5e975b1ee46";

    /**
     * Time of the last load started by fetchPic or fetchVideo. Because it starts at 0, the first
     * call always loads. Reloads started from the listeners do not update it.
     */
    private long timeStampPic = 0;
    private long timeStampVideo = 0;

    /**
     * Consecutive load failures per ad type. A successful load resets it to 0, and it serves as
     * the exponent of the retry delay.
     */
    private int retryAttemptPic = 0;
    private int retryAttemptVideo = 0;

    /**
     * Position id of the latest show or showPicture call. Both listeners share it, so every event,
     * whichever ad type fires it, carries the id that was requested last.
     */
    private String adPositionId = "0";

    private MaxInterstitialAd interstitialAd;
    private MaxRewardedAd rewardedAd;

    private MaxAdListener interstitialAdListener;
    private MaxRewardedAdListener rewardedVideoListener;

    /**
     * Looks up the advertising ID off the main thread and hands a summary string to the bridge. It
     * holds the activity weakly so that a pending task does not keep a finished activity alive.
     */
    private static class MyTask extends AsyncTask<Void, Void, String> {

        private WeakReference<ActivityBase> activityReference;

        MyTask(ActivityBase context) {
            this.activityReference = new WeakReference<>(context);
        }


        @Override
        protected String doInBackground(Void... voids) {
            LoggerUtil.d(TAG, "MyTask doInBackground.");
            // Stays empty when the lookup throws or returns nothing, and also when the user has
            // limited ad tracking, so no ID is reported in those cases.
            String advertId = "";
            AdvertisingIdClient.Info idInfo = null;
            try {
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(ActivityBase.getContext().getApplicationContext());
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            try {
                if (idInfo != null) {
                    if (!idInfo.isLimitAdTrackingEnabled()) {
                        advertId = idInfo.getId();
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            return advertId;
        }

        @Override
        protected void onPostExecute(String advertId) {
            // Runs on the main thread. The result is dropped if the activity has been collected or
            // is finishing.
            ActivityBase activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            LoggerUtil.d(TAG, "advertId:" + advertId);
            if (TextUtils.isEmpty(advertId))
                advertId = "";
            if (TextUtils.isEmpty(idfaData))
                idfaData = "";

            // The report is a semicolon-separated list of key:value pairs. When no ID is
            // available, the advertisingId value is empty but the string is still sent.
            String str = "advertisingId:" + advertId + ";systemVersion:" + SendEMail.getSystemVersion() + ";deviceModel:" + Build.MODEL;
            ApplovinJavaBridge.onGAID(str);
        }
    }

    /**
     * Starts an interstitial load at most once per 30 seconds. Example: of calls at 0 s and 10 s,
     * only the first starts a load; a call at 31 s loads again.
     */
    private void fetchPic() {
        long newTimeStamp = System.currentTimeMillis();
        if (newTimeStamp - timeStampPic > 30000) {
            timeStampPic = newTimeStamp;
            interstitialAd.loadAd();
        }
    }

    /**
     * Applies the same 30-second throttle as fetchPic to the rewarded ad, using its own timestamp.
     */
    private void fetchVideo() {
        long newTimeStamp = System.currentTimeMillis();
        if (newTimeStamp - timeStampVideo > 30000) {
            timeStampVideo = newTimeStamp;
            rewardedAd.loadAd();
        }
    }

    /**
     * Creates the interstitial and its listener only once; later calls keep the existing objects.
     * This must run before anything touches interstitialAd, since the other methods use it without
     * a null check.
     */
    private void initPic() {
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(PICTURE_UNIT_ID, ActivityBase.getContext());
            interstitialAdListener = new MaxAdListener() {

                @Override
                public void onAdLoaded(MaxAd ad) {
                    // Interstitial ad is ready to be shown. 'interstitialAd.isReady()' will now return 'true'
                    // Reset retry attempt
                    retryAttemptPic = 0;
                    // Reports the loaded ad's description under the position id of the last show
                    // call.
                    ApplovinJavaBridge.onShowJsByAdInfo("adLoadedInfo", adPositionId, ad.toString());
                    LoggerUtil.d(TAG, "onInterstitialLoaded");
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    // Interstitial ad failed to load
                    // Retry with exponentially growing delays, at most 10 attempts
                    LoggerUtil.d(TAG, "onInterstitialFailed errorCode:" + error.toString());
                    retryAttemptPic++;
                    // Delays grow as 2^attempt seconds: 2 s after the first failure, 4 s after the
                    // second, up to 1024 s after the tenth. The eleventh failure schedules
                    // nothing, and the counter stays above 10 until a later load succeeds.
                    if (retryAttemptPic > 10)
                        return;
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, retryAttemptPic));

                    // The Handler binds to the looper of the thread running this callback, so the
                    // reload is posted back to that same thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoggerUtil.d(TAG, "onInterstitialFailed reload:" + retryAttemptPic);
                            interstitialAd.loadAd();
                        }
                    }, delayMillis);
                }


                @Override
                public void onAdDisplayed(MaxAd ad) {
                    LoggerUtil.d(TAG, "onInterstitialShown");
                    ApplovinJavaBridge.onShowJsByAdInfo("adShowStart", adPositionId, ad.toString());
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    LoggerUtil.d(TAG, "onInterstitialClicked");
                    ApplovinJavaBridge.onShowJsByAdInfo("adClicked", adPositionId, ad.toString());
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    LoggerUtil.d(TAG, "onInterstitialDismissed");
                    // A closed interstitial is reported twice, once with ad details and once as a
                    // pictureClosed success for the position id. The next ad is then loaded
                    // straight away.
                    ApplovinJavaBridge.onShowJsByAdInfo("adShowCompletedInfo", adPositionId, ad.toString());
                    ApplovinJavaBridge.onShowJsByAdPositionId("pictureClosed", "success", adPositionId);
                    interstitialAd.loadAd();
                    // Interstitial ad is hidden. Pre-load the next ad
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    // A failed display reports a showPicture failure and a break event, then loads
                    // a fresh ad.
                    ApplovinJavaBridge.onShowJsByAdPositionId("showPicture", "failed", adPositionId);
                    ApplovinJavaBridge.onShowJsByAdInfo("adShowBreak", adPositionId, ad.toString());
                    interstitialAd.loadAd();
                }
            };

            interstitialAd.setListener(interstitialAdListener);
        }
    }

    private void initReward() {
        if (rewardedAd == null) {
            // getInstance returns the SDK's shared rewarded ad for this unit id. The listener is
            // created and attached only on the first call.
            rewardedAd = MaxRewardedAd.getInstance(VIDEO_UNIT_ID, ActivityBase.getContext());
            rewardedVideoListener = new MaxRewardedAdListener() {

                @Override
                public void onAdLoaded(MaxAd ad) {
                    // Rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'
                    // Reset retry attempt
                    retryAttemptVideo = 0;
                    ApplovinJavaBridge.onShowJsByAdInfo("adLoadedInfo", adPositionId, ad.toString());
                    LoggerUtil.d(TAG, "onRewardedVideoLoadSuccess");
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    // Rewarded ad failed to load
                    // Retry with exponentially growing delays, at most 10 attempts
                    LoggerUtil.d(TAG, "onRewardedVideoLoadFailure errorCode:" + error.toString());
                    // Uses the same 2, 4, up to 1024 second backoff as the interstitial, stopping
                    // after the tenth failure until a load succeeds.
                    retryAttemptVideo++;
                    if (retryAttemptVideo > 10)
                        return;
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, retryAttemptVideo));

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoggerUtil.d(TAG, "onRewardedVideoLoadFailure reload:" + retryAttemptVideo);
                            rewardedAd.loadAd();
                        }
                    }, delayMillis);
                }


                @Override
                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                }


                @Override
                public void onAdDisplayed(MaxAd ad) {
                    // Rewarded ad displayed. This can be used to pause your stream or video.
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    LoggerUtil.d(TAG, "onRewardedVideoClosed");
                    // Closing the video reports videoClosed whether or not it was watched to the
                    // end. The reward signal comes from onRewardedVideoCompleted.
                    ApplovinJavaBridge.onShowJsByAdPositionId("videoClosed", "success", adPositionId);
                    // Rewarded ad viewed. Pre-load the next ad
                    rewardedAd.loadAd();
                }


                @Override
                public void onAdClicked(MaxAd ad) {
                    LoggerUtil.d(TAG, "onRewardedVideoClicked");
                    ApplovinJavaBridge.onShowJsByAdInfo("adClicked", adPositionId, ad.toString());
                }


                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    LoggerUtil.d(TAG, "onRewardedVideoPlaybackError errorCode:" + error.toString());
                    // Reported under type show, the same failure type that show() sends when no ad
                    // is ready.
                    ApplovinJavaBridge.onShowJsByAdPositionId("show", "failed", adPositionId);
                    ApplovinJavaBridge.onShowJsByAdInfo("adShowBreak", adPositionId, ad.toString());
                    rewardedAd.loadAd();
                }

                @Override
                public void onRewardedVideoStarted(MaxAd ad) {
                    LoggerUtil.d(TAG, "onRewardedVideoStarted");
                    ApplovinJavaBridge.onShowJsByAdInfo("adShowStart", adPositionId, ad.toString());
                }

                @Override
                public void onRewardedVideoCompleted(MaxAd ad) {
                    LoggerUtil.d(TAG, "onRewardedVideoCompleted");
                    ApplovinJavaBridge.onShowJsByAdInfo("adShowCompletedInfo", adPositionId, ad.toString());
                    // Completion of the video, not onUserRewarded, is what sends the reward
                    // success event for the position id.
                    ApplovinJavaBridge.onShowJsByAdPositionId("reward", "success", adPositionId);
                }
            };


            rewardedAd.setListener(rewardedVideoListener);
        }
    }

    /**
     * Answers whether an interstitial is loaded. When none is, it also asks fetchPic for a new
     * load, subject to the 30-second throttle. The position id argument does not affect the
     * result.
     */
    private boolean isInterstitialReady(String adPositionId) {
        if (isNotInited())
            return false;
        boolean result = interstitialAd.isReady();
        if (!result) {
            fetchPic(); // 再繼續去抓廣告資源
        }
        return result;
    }

    /**
     * Rewarded counterpart of isInterstitialReady, falling back to fetchVideo.
     */
    private boolean isReady() {
        if (isNotInited())
            return false;
        boolean result = rewardedAd.isReady();
        if (!result) {
            fetchVideo(); // 再繼續去抓廣告資源
        }
        return result;
    }

    /**
     * Starts the first load of both ad types; initSDK calls it once.
     */
    private void retryFetch() {
        fetchPic();
        fetchVideo();
    }

    private AppLovinUserService userService;

    private String ilrdRawData;

    private static String idfaData;

    private void showAppLovinConsentFlow(Activity activity) {
        AppLovinSdk.getInstance(activity)
                .getCmpService()
                .showCmpForExistingUser( activity, new AppLovinCmpService.OnCompletedListener()
                {
                    @Override
                    public void onCompleted(final AppLovinCmpError error) {
                        if ( null == error )
                        {

                            Log.d(TAG,"The CMP alert was shown successfully");
                            AppLovinSdk.getInstance( ActivityBase.getContext() ).showMediationDebugger();
                        }
                        else
                        {
                            Log.d(TAG,"The CMP alert was not shown error msg:" + error.getMessage() + ",cmp msg:" + error.getCmpMessage());
                        }
                    }
                } );
    }

    /**
     * Treats only the string 1 as acceptance; null or any other value means refusal. The work
     * happens once, on the first call after the SDK has loaded, because userService is set then.
     * Calls made before that change nothing, and a later call can still apply consent.
     */
    void gdprSDK(String accepted) {
        boolean isAccepted;
        if ("1".equals(accepted))
            isAccepted = true;
        else
            isAccepted = false;
        Log.d(TAG, "gdprSDK accepted:" + accepted);
        if (userService == null && isSDKLoaded) {
            userService = AppLovinSdk.getInstance(ActivityBase.getContext()).getUserService();
            AppLovinSdkConfiguration config = AppLovinSdk.getInstance(ActivityBase.getContext()).getConfiguration();

            // When the SDK reports that the consent dialog applies, the dialog is shown and the
            // argument is not used. For any other state, the consent flag is set from the
            // argument.
            if (config.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.APPLIES) {
                userService.showConsentDialog( ActivityBase.getContext(), new AppLovinUserService.OnConsentDialogDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                    }
                } );
            } else if (config.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY) {
                LoggerUtil.d(TAG, "gdpr shouldShowConsentDialog not show.");
                if (isAccepted) {
                    AppLovinPrivacySettings.setHasUserConsent(true, ActivityBase.getContext());
                } else {
                    AppLovinPrivacySettings.setHasUserConsent(false, ActivityBase.getContext());
                }
            } else {
                if (isAccepted) {
                    AppLovinPrivacySettings.setHasUserConsent(true, ActivityBase.getContext());
                } else {
                    AppLovinPrivacySettings.setHasUserConsent(false, ActivityBase.getContext());
                }
            }
        }
    }

    boolean isNotInited() {
        return !isInit;
    }

    /**
     * Answers through a bridge event of type isPictureReady with success or failed rather than a
     * return value. A miss also triggers a throttled reload.
     */
    void isPictureReady(String adPositionId) {
        ApplovinJavaBridge.onShowJsByAdPositionId("isPictureReady", isInterstitialReady(adPositionId) ? "success" : "failed", adPositionId);
    }

    /**
     * Does the same as isPictureReady for the rewarded ad, under event type isReady.
     */
    void isVideoReady(String adPositionId) {
        ApplovinJavaBridge.onShowJsByAdPositionId("isReady", isReady() ? "success" : "failed", adPositionId);
    }

    @Override
    public void init() {
        ActivityBase.getContext().attach(this);
    }

    /**
     * Configures the terms and privacy flow, selects max as the mediation provider and starts
     * asynchronous SDK initialization, then builds both ad objects right away. No ad is loaded
     * until initSDK runs after the init callback.
     */
    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        super.onCreate(activity, bundle);


        AppLovinSdkSettings settings = new AppLovinSdkSettings(activity);

        // Enable the terms and privacy policy flow.
        settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);

        // Set your app's privacy policy URL.
        settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse("http://www.studio.example/#privacy_policy"));

        // Set your app's terms of service URL.
        settings.getTermsAndPrivacyPolicyFlowSettings().setTermsOfServiceUri(Uri.parse("http://www.studio.example/#terms_of_service"));

        AppLovinSdk.getInstance( settings, activity ).setMediationProvider("max");
        AppLovinSdk.initializeSdk( activity, new AppLovinSdk.SdkInitializationListener() {

            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                LoggerUtil.d(TAG, "SDK initialized.");
                isSDKLoaded = true;
            }
        });

        setupCallbacks();
    }


    /**
     * Requires the SDK init callback to have fired; before that it returns without effect, so the
     * caller must ask again. After the first successful call, later calls do nothing.
     */
    void initSDK() {
        if (isInit || !isSDKLoaded) {
            return;
        }
        isInit = true;

        retryFetch();
    }

    /**
     * Clears the stored value and starts a new lookup. The result arrives later as a report event
     * from MyTask.
     */
    void getIdfa() {
        idfaData = "";
        new MyTask(ActivityBase.getContext()).execute();
    }

    /**
     * Stores the raw data string passed in by the bridge's getILRD, replacing any earlier one.
     */
    void onILRD(String ilrdRawData) {
        LoggerUtil.d(TAG, "onILRD:" + ilrdRawData);
        this.ilrdRawData = ilrdRawData;
    }

    /**
     * Sets the user identifier on the SDK instance obtained for the current activity context.
     */
    void setUserId(String userId) {
        AppLovinSdk.getInstance(ActivityBase.getContext()).setUserIdentifier(userId);
    }

    /**
     * Shows the rewarded ad for a position id. When none is loaded, it sends a show failure event,
     * starts a throttled reload and returns.
     */
    void show(String adPositionId) {
        this.adPositionId = adPositionId;
        Log.d(TAG, "show adPositionId:" + adPositionId);
        if (isReady()) {
            Log.d(TAG, "show isReady.");
        } else {
            Log.d(TAG, "show not ready.");
            ApplovinJavaBridge.onShowJsByAdPositionId("show", "failed", adPositionId);
            return;
        }

        LoggerUtil.d(TAG, "show adPositionId:" + adPositionId);
        int adId = 0;
        String adPos = "Video01";
        // An empty id falls back to the label Video01 for adPos. adId is then left out, because
        // parsing the empty id fails.
        if (!TextUtils.isEmpty(adPositionId))
            adPos = adPositionId;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adPos", adPos);
            // Example: id 3 gives {"adPos":"3","adId":3}. A non-numeric id such as top makes
            // parseInt throw after adPos was put, so the JSON holds only adPos.
            adId = Integer.parseInt(adPositionId);
            jsonObject.put("adId", adId);

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "show jsonObject:" + jsonObject.toString());
        // The JSON string is passed as the placement argument of showAd.
        rewardedAd.showAd(jsonObject.toString());
    }

    /**
     * Interstitial counterpart of show, with no default label: an empty id goes into adPos as is,
     * and adId is left out.
     */
    void showPicture(String adPositionId) {
        this.adPositionId = adPositionId;
        Log.d(TAG, "showPicture adPositionId:" + adPositionId);
        if (isInterstitialReady(adPositionId)) {
            Log.d(TAG, "showPicture isReady.");
        } else {
            Log.d(TAG, "showPicture not ready.");
            ApplovinJavaBridge.onShowJsByAdPositionId("showPicture", "failed", adPositionId);
            return;
        }

        int adId = 0;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adPos", adPositionId);
            adId = Integer.parseInt(adPositionId);
            jsonObject.put("adId", adId);

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "showPicture jsonObject:" + jsonObject.toString());
        // As in show, the JSON string is the placement argument of showAd.
        interstitialAd.showAd(jsonObject.toString());
    }

    /**
     * Builds the rewarded ad first, then the interstitial. Both must exist before initSDK runs,
     * and onCreate provides this by calling this method at its end.
     */
    protected void setupCallbacks() {
        initReward();
        initPic();
    }

}
