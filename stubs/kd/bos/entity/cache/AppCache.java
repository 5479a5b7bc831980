// Stand-in for the Kingdee platform's application caches: one map per application name.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache implements IAppCache {

    private static final Map<String, AppCache> CACHES = new ConcurrentHashMap<>();

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static IAppCache get(String appName) {
        return CACHES.computeIfAbsent(appName, name -> new AppCache());
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public <T> T get(String key, Class<T> type) {
        return type.cast(values.get(key));
    }
}
