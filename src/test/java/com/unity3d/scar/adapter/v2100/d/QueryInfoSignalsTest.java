/*
 * Checks which key each generated QueryInfo is expected under in handler, and what the callback is
 * told, once the main looper has run.
 */
package com.unity3d.scar.adapter.v2100.d;

import static com.daldaza.Game.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.query.QueryInfo;

import java.util.ArrayList;
import java.util.List;

import i.b.a.a.a.o.d;
import i.b.a.a.a.p.f;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QueryInfoSignalsTest {
    private final List<String> told = new ArrayList<>();
    private final f handler = new f();
    /**
     * Records a success as the ad unit id, a space and the query, and a failure as the bare error,
     * so one list shows both in order.
     */
    private final i.b.a.a.a.a callback = new i.b.a.a.a.a() {
        @Override
        public void onSuccess(String adUnitId, String query) {
            told.add(adUnitId + " " + query);
        }

        @Override
        public void onFailure(String error) {
            told.add(error);
        }
    };
    private final b signals = new b(new com.unity3d.scar.adapter.v2100.b.a());

    @Test
    public void queryInfoIsGeneratedUnderTheFormatsAdUnitId() {
        // With no ad unit id given, the success is expected to name REWARDED and carry the same
        // query that handler holds under that key.
        signals.c(RuntimeEnvironment.getApplication(), d.REWARDED, callback, handler);
        idle();
        String query = ((QueryInfo) handler.get("REWARDED")).getQuery();
        assertEquals(List.of("REWARDED " + query), told);
    }

    @Test
    public void eachFormatIsAskedForAsItsAdFormatUnderAGivenAdUnitId() {
        signals.d(RuntimeEnvironment.getApplication(), "unit-1", d.BANNER, callback, handler);
        signals.d(RuntimeEnvironment.getApplication(), "unit-2", d.INTERSTITIAL, callback, handler);
        idle();
        // Each query is expected to start with its format name and a colon, stored under the ad
        // unit id that was passed in.
        assertTrue(((QueryInfo) handler.get("unit-1")).getQuery().startsWith("BANNER:"));
        assertTrue(((QueryInfo) handler.get("unit-2")).getQuery().startsWith("INTERSTITIAL:"));
        // Two entries are expected, one per request.
        assertEquals(2, told.size());
    }
}
