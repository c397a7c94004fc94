// Stand-in for the AppLovin SDK's consent management error.
package com.applovin.sdk;

public class AppLovinCmpError {
    private final String message;
    private final String cmpMessage;

    public AppLovinCmpError(String message, String cmpMessage) {
        this.message = message;
        this.cmpMessage = cmpMessage;
    }

    public String getMessage() {
        return message;
    }

    public String getCmpMessage() {
        return cmpMessage;
    }
}
