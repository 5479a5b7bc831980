// Stand-in for the Kingdee platform's base-data service: rows created by the org, or by no org (shared), are usable.
package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("createorg", "=", orgId).or("createorg", "is null", null);
    }

    public static QFilter getBaseDataFilter(String entityName, List<Long> orgIds, boolean includeDisabled) {
        return new QFilter("createorg", "in", orgIds).or("createorg", "is null", null);
    }

    /** The control strategy row ({@code bd_bdctrlstrtgy}) saved for the row's entity, or null. */
    public static DynamicObject getCtrlStrtgy(DynamicObject dataInfo) {
        QFilter filter = new QFilter("basedatatype", "=", dataInfo.getDataEntityType().getName());
        DynamicObject[] rows = MemoryStore.load("bd_bdctrlstrtgy", filter.toArray(), null, 1);
        return rows.length == 0 ? null : rows[0];
    }
}
