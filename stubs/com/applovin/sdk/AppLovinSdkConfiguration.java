// Stand-in for the AppLovin SDK's configuration: with no server to ask, the consent dialog state
// is UNKNOWN.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    public enum ConsentDialogState {
        APPLIES, DOES_NOT_APPLY, UNKNOWN
    }

    public ConsentDialogState getConsentDialogState() {
        return ConsentDialogState.UNKNOWN;
    }
}
