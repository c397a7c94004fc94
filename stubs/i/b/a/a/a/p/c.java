// Stand-in for Unity's SCAR common classes: the signals collector that the adapter implements.
package i.b.a.a.a.p;

import android.content.Context;

public interface c {
    void c(Context context, i.b.a.a.a.o.d adFormat, i.b.a.a.a.a callback, f handler);

    void d(Context context, String adUnitId, i.b.a.a.a.o.d adFormat, i.b.a.a.a.a callback, f handler);
}
