// Stand-in for Unity's SCAR common classes: on success it keeps the query info in the handler under
// the ad unit id and hands the query to the callback; on failure it hands on the error.
package i.b.a.a.a.p;

public class d<T> implements a<T> {
    private final i.b.a.a.a.a callback;
    private final f handler;

    public d(i.b.a.a.a.a callback, f handler) {
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void a(String adUnitId, String query, T queryInfo) {
        handler.put(adUnitId, queryInfo);
        callback.onSuccess(adUnitId, query);
    }

    @Override
    public void onFailure(String error) {
        callback.onFailure(error);
    }
}
