// Stand-in for Unity's SCAR common classes: the caller's callback, told each query or the error.
package i.b.a.a.a;

public interface a {
    void onSuccess(String adUnitId, String query);

    void onFailure(String error);
}
