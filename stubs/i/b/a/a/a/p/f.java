// Stand-in for Unity's SCAR common classes: keeps the query infos by ad unit id.
package i.b.a.a.a.p;

import java.util.HashMap;
import java.util.Map;

public class f {
    private final Map<String, Object> queryInfos = new HashMap<>();

    public void put(String adUnitId, Object queryInfo) {
        queryInfos.put(adUnitId, queryInfo);
    }

    public Object get(String adUnitId) {
        return queryInfos.get(adUnitId);
    }
}
