// Stand-in for Unity's SCAR common classes: the listener of one query info generation.
package i.b.a.a.a.p;

public interface a<T> {
    void a(String adUnitId, String query, T queryInfo);

    void onFailure(String error);
}
