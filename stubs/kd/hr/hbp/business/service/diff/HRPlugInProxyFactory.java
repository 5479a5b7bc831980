// Stand-in for the Kingdee HR platform's extension-point proxy factory over a registry of plug-in implementations
// (register/clear are the stand-in's: the host, a test or the example registers a customer's extension).
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HRPlugInProxyFactory {

    private static final Map<String, List<Object>> PLUGINS = new ConcurrentHashMap<>();

    public static void register(String extPointName, Object plugin) {
        PLUGINS.computeIfAbsent(extPointName, key -> new CopyOnWriteArrayList<>()).add(plugin);
    }

    public static void clear() {
        PLUGINS.clear();
    }

    /** The registered plug-ins of the extension point, or the default implementation when there are none. */
    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String extPointName, Object filter) {
        List<T> plugins = new ArrayList<>();
        for (Object plugin : PLUGINS.getOrDefault(extPointName, new ArrayList<>())) {
            plugins.add(type.cast(plugin));
        }
        if (plugins.isEmpty() && defaultImpl != null) {
            plugins.add(defaultImpl);
        }
        return new HRPluginProxy<>(plugins);
    }
}
