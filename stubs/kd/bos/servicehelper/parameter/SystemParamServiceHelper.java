// Stand-in for the Kingdee platform's system parameters: rows (appid, orgid, name, value) in the in-memory store.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class SystemParamServiceHelper {

    private static final String ENTITY = "bos_sysparameter";

    public static Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
        DynamicObject[] rows = MemoryStore.load(ENTITY, filters(appParam), null, -1);
        if (rows.length == 0) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        for (DynamicObject row : rows) {
            params.put(row.getString("name"), row.get("value"));
        }
        return params;
    }

    public static Object loadAppParameterFromCache(AppParam appParam, String name) {
        Map<String, Object> params = loadAppParameterFromCache(appParam);
        return params == null ? null : params.get(name);
    }

    public static void saveAppParameter(AppParam appParam, Map<String, Object> params) {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            QFilter[] filters = {new QFilter("appid", "=", appParam.getAppId()),
                    new QFilter("orgid", "=", appParam.getOrgId()), new QFilter("name", "=", entry.getKey())};
            MemoryStore.delete(ENTITY, filters);
            DynamicObject row = MemoryStore.newRow(ENTITY);
            row.set("appid", appParam.getAppId());
            row.set("orgid", appParam.getOrgId());
            row.set("name", entry.getKey());
            row.set("value", entry.getValue());
            MemoryStore.save(ENTITY, new DynamicObject[]{row});
        }
    }

    private static QFilter[] filters(AppParam appParam) {
        return new QFilter[]{new QFilter("appid", "=", appParam.getAppId()), new QFilter("orgid", "=", appParam.getOrgId())};
    }
}
