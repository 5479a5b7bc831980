// Stand-in for the Kingdee platform's system parameter service: parameters kept by app and organisation.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {

    private static final Map<String, Map<String, Object>> PARAMS = new ConcurrentHashMap<>();

    public static Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
        Map<String, Object> params = PARAMS.get(key(appParam));
        return params == null ? null : new HashMap<>(params);
    }

    public static Object loadAppParameterFromCache(AppParam appParam, String name) {
        Map<String, Object> params = PARAMS.get(key(appParam));
        return params == null ? null : params.get(name);
    }

    /** Stand-in only: the administrator saving an app's parameters for an organisation. */
    public static void saveAppParameter(AppParam appParam, Map<String, Object> params) {
        PARAMS.computeIfAbsent(key(appParam), k -> new HashMap<>()).putAll(params);
    }

    /** Stand-in only: drops every saved parameter. */
    public static void clear() {
        PARAMS.clear();
    }

    private static String key(AppParam appParam) {
        return appParam.getAppId() + "/" + appParam.getOrgId();
    }
}
