package com.unity3d.scar.adapter.v2100.b;

import com.google.android.gms.ads.AdRequest;

/**
 * The adapter's request factory: each call builds a new default ad request.
 */
public class a {

    /**
     * A new builder on each call, so no state carries between requests.
     */
    public AdRequest a() {
        return new AdRequest.Builder().build();
    }
}
