// Stand-in for the Kingdee platform's business-data loader, over the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return MemoryStore.newRow(entityName);
    }

    /**
     * selectProperties is ignored here, so whole rows come back; Kingdee's loader fills only the
     * listed properties.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return MemoryStore.load(entityName, filters, null, -1);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return MemoryStore.load(entityName, filters, orderBy, -1);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return MemoryStore.loadByIds(type.getName(), pks);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject[] rows = MemoryStore.loadByIds(entityName, new Object[]{pk});
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = MemoryStore.load(entityName, filters, null, 1);
        return rows.length == 0 ? null : rows[0];
    }
}
