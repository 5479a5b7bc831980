// Stand-in for the Kingdee platform's base-data helper: org filters and control strategies from the store.
package kd.bos.servicehelper.basedata;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    /** Base data the orgs may use: rows created in one of them. */
    public static QFilter getBaseDataFilter(String entityName, List<Long> orgIds, boolean includeDisabled) {
        return new QFilter("createorg", "in", orgIds);
    }

    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return getBaseDataFilter(entityName, Collections.singletonList(orgId), false);
    }

    /** The control strategy row ({@code bd_bdctrlstrtgy}) saved for the row's entity, or null. */
    public static DynamicObject getCtrlStrtgy(DynamicObject dataInfo) {
        QFilter filter = new QFilter("basedatatype", "=", dataInfo.getDataEntityType().getName());
        DynamicObject[] rows = MemoryStore.load("bd_bdctrlstrtgy", filter.toArray(), null, 1);
        return rows.length == 0 ? null : rows[0];
    }
}
