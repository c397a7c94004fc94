// Stand-in for Google Play billing's result (the code's names: b is the response code, a the debug
// message). Codes: 0 OK, 1 USER_CANCELED, 5 DEVELOPER_ERROR, 7 ITEM_ALREADY_OWNED, 8 ITEM_NOT_OWNED.
package com.android.billingclient.api;

public class j_2 {
    private final int responseCode;
    private final String debugMessage;

    public j_2(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int b() {
        return responseCode;
    }

    public String a() {
        return debugMessage;
    }
}
