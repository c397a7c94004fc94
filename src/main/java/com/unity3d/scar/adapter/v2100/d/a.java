/*
 * Adapts the Google Mobile Ads query-info callback to listener b. A failure passes the error
 * string through, and a success passes the stored ad unit id, the query string and the QueryInfo
 * itself.
 */
package com.unity3d.scar.adapter.v2100.d;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

public class a extends QueryInfoGenerationCallback {

    private String a;

    private i.b.a.a.a.p.a b;

    public a(String adUnitId, i.b.a.a.a.p.a listener) {
        this.a = adUnitId;
        this.b = listener;
    }

    @Override
    public void onFailure(String error) {
        b.onFailure(error);
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        b.a(a, queryInfo.getQuery(), queryInfo);
    }
}
