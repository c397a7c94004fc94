// Stand-in for Google Mobile Ads' query info: there is no ad server here, so generate answers
// onSuccess, on the main looper, with a query made from the format and a new random id.
package com.google.android.gms.ads.query;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

import java.util.UUID;

public class QueryInfo {
    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    public static void generate(Context context, AdFormat format, AdRequest request, final QueryInfoGenerationCallback callback) {
        final QueryInfo queryInfo = new QueryInfo(format.name() + ":" + UUID.randomUUID());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(queryInfo);
            }
        });
    }

    public String getQuery() {
        return query;
    }
}
