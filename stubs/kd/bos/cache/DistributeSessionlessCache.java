// Stand-in for the Kingdee platform's distributed sessionless cache: a map of maps by cache type.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {

    private final Map<String, Map<String, Object>> types = new ConcurrentHashMap<>();

    public Object get(String type, String key) {
        return types.getOrDefault(type, new ConcurrentHashMap<>()).get(key);
    }

    public void put(String type, String key, Object value) {
        types.computeIfAbsent(type, t -> new ConcurrentHashMap<>()).put(key, value);
    }

    public void remove(String type, String key) {
        types.getOrDefault(type, new ConcurrentHashMap<>()).remove(key);
    }

    /** Stand-in only: empties the cache (tests call it between cases). */
    public void clear() {
        types.clear();
    }
}
