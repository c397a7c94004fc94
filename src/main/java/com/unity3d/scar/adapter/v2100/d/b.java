/*
 * Starts query-info generation in Google Mobile Ads for an ad format. c passes e(adFormat) to d as
 * the ad unit id. d builds an AdRequest from the injected requestFactory, wraps the caller's
 * callback and handler in a new a together with that id, and calls QueryInfo.generate with the
 * format that g maps.
 */
package com.unity3d.scar.adapter.v2100.d;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import i.b.a.a.a.o.d;
import i.b.a.a.a.p.c;
import i.b.a.a.a.p.e;
import i.b.a.a.a.p.f;

public class b  extends e implements c {

    private com.unity3d.scar.adapter.v2100.b.a requestFactory;

    public b(com.unity3d.scar.adapter.v2100.b.a requestFactory) {
        this.requestFactory = requestFactory;
    }

    @Override
    public void c(Context context, d adFormat, i.b.a.a.a.a queryInfoGenerationCallback, f queryInfoActionHandler) {
        d(context, e(adFormat), adFormat, queryInfoGenerationCallback, queryInfoActionHandler);
    }

    @Override
    public void d(Context context, String adUnitId, d adFormat, i.b.a.a.a.a queryInfoGenerationCallback,
                  f queryInfoActionHandler) {
        AdRequest adRequest = requestFactory.a();
        // The ad unit id is captured here, so a success reports which unit its query belongs to.
        a queryCallback = new a(adUnitId, new i.b.a.a.a.p.d<>(queryInfoGenerationCallback, queryInfoActionHandler));
        QueryInfo.generate(context, g(adFormat), adRequest, queryCallback);
    }

    /**
     * BANNER, REWARDED and INTERSTITIAL map one-to-one; any other value yields AdFormat.UNKNOWN.
     */
    public AdFormat g(d  scarAdFormat) {
        switch (scarAdFormat) {
            case BANNER:return AdFormat.BANNER;
            case REWARDED: return AdFormat.REWARDED;
            case INTERSTITIAL: return AdFormat.INTERSTITIAL;
            default: return AdFormat.UNKNOWN;

        }
    }
}
