// Stand-in for the Kingdee HR platform's base-data settings: read from hbp_basedataconfig rows in the store
// (field entitynumber, flag auditcheck); no row means the checks are off.
package kd.hr.hbp.business.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HRBaseDataConfigUtil {

    public static Map<String, Object> getStatus(String entityNumber) {
        DynamicObject[] rows = MemoryStore.load("hbp_basedataconfig",
                new QFilter("entitynumber", "=", entityNumber).toArray(), null, 1);
        Map<String, Object> status = new HashMap<>();
        status.put("auditcheck", rows.length > 0 && rows[0].getBoolean("auditcheck"));
        return status;
    }
}
